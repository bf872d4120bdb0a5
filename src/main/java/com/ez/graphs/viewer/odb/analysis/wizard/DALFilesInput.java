package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.common.model.BaseResourceInput;

/**
 * Specific input type for DAL files.
 */
public class DALFilesInput extends BaseResourceInput {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor Inc. 2003, 2016.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";

    private String dalName;

    /**
     * @param name the DAL name
     * @param RID the ODB record id
     */
    public DALFilesInput(final String name, final String RID) {
        super(name, RID);
        // The name is passed to the superclass and also kept here; getDALName reads only this
        // field.
        this.dalName = name;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getTypeText() {
        // No type label is given for DAL files, so callers must handle null.
        return null;
    }

    /**
     * @return DALName
     */
    public String getDALName() {
        return dalName;
    }

}
