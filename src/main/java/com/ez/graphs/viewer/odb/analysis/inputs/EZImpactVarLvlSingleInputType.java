package com.ez.graphs.viewer.odb.analysis.inputs;

import com.ez.internal.analysis.config.inputs.AnalysisInputVisitor;
import com.ez.internal.analysis.config.inputs.EZObjectType;

/**
 * Type for showing the results of the Impact Analysis task at variable level, for a single variable.
 */
public class EZImpactVarLvlSingleInputType extends EZObjectType {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor Inc. 2003, 2016.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(final AnalysisInputVisitor visitor) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EZObjectType copy() {
        // Copies only the context and the name into a new instance of this same class, so the copy
        // is still a single-variable input rather than a general variable-level one.
        final EZImpactVarLvlSingleInputType obj = new EZImpactVarLvlSingleInputType();
        obj.setContext(context);
        obj.setName(name);
        return obj;
    }

}
