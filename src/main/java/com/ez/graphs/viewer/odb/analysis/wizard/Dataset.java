package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.common.model.BaseResourceInput;
import com.ez.common.ui.listselection.Listable;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Encapsulates a data set.
 */
public class Dataset extends BaseResourceInput implements Listable {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor Inc. 2003, 2016.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";

    private String datasetName;
    private Integer datasetId;
    private Integer datasetType;

    /**
     * Constructor that initializes a data set object with the given parameters.
     * @param name the datasetName
     * @param datasetType the datasetType
     * @param datasetId the datasetId
     */
    public Dataset(final String name, final Integer datasetType, final Integer datasetId) {
        // The same values go to the superclass and are also kept in these fields. The setters
        // below change only these fields and not what was passed to super.
        super(name, datasetType, datasetId);
        this.datasetName = name;
        this.datasetId = datasetId;
        this.datasetType = datasetType;
    }

    /**
     * @return the datasetName
     */
    public String getDatasetName() {
        return datasetName;
    }

    /**
     * @param datasetName the datasetName to set
     */
    public void setDatasetName(final String datasetName) {
        this.datasetName = datasetName;
    }

    /**
     * @return the datasetId
     */
    public Integer getDatasetId() {
        return datasetId;
    }

    /**
     * @param datasetId the datasetId to set
     */
    public void setDatasetId(final Integer datasetId) {
        this.datasetId = datasetId;
    }

    /**
     * @return the datasetType
     */
    public Integer getDatasetType() {
        return datasetType;
    }

    /**
     * @param datasetType the datasetType to set
     */
    public void setDatasetType(final Integer datasetType) {
        this.datasetType = datasetType;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String toString() {
        // With name PAY, id 7 and type 2, this gives "Dataset [datasetName=PAY, datasetId=7,
        // datasetType=2]".
        return new StringBuilder("Dataset [datasetName=").append(datasetName).append(", datasetId=").append(datasetId)
                .append(", datasetType=").append(datasetType).append("]").toString();
    }

    @Override
    public ImageDescriptor getTypeImageDescriptor() {
        // No icon and no type label are given, so list viewers receive null for both.
        return null;
    }

    @Override
    public String getTypeText() {
        return null;
    }

}
