// Stand-in for the EZ Source client's dataset input type.
package com.ez.internal.analysis.config.inputs;

public class EZSourceDataset extends EZObjectType {

	public static final String LIB_PROPERTY = "holds the load modules of the program to be executed in the JCL";

	/** marks whether the dataset is reached through a DD card of load libraries (STEPLIB, JOBLIB) */
	public static void setLIBProperty(EZObjectType input, String ddName) {
		input.addProperty(LIB_PROPERTY, ddName != null && (ddName.equalsIgnoreCase("STEPLIB") || ddName.equalsIgnoreCase("JOBLIB")));
	}
}
