/*
 * Integer codes for source resource kinds, plus a helper that returns a vertex's "type" property
 * as a string.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.tinkerpop.blueprints.Vertex;

public class ResourceTypes {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor 2003, 2016.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    public static final int UNKNOWN = 0;

    public static final int COBOL = 1;

    public static final int PL1 = 2;

    public static final int NATURAL = 3;

    public static final int ASSEMBLER = 4;

    public static final int ASM_ENTRY = 5;

    public static final int CSECT = 6;

    public static final int JCL = 22;

    /**
     * Returns "null" when the property is absent; a value that is not an Integer fails the cast.
     */
    public static String getEditorId(Vertex pathv){
        Integer type = (Integer)pathv.getProperty("type");
        return String.valueOf(type);
    }
}
