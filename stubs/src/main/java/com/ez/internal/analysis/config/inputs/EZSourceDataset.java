// Stand-in for the EZ Source client's dataset input type.
package com.ez.internal.analysis.config.inputs;

public class EZSourceDataset extends EZObjectType {

	/** marks the input as reached through a DD card naming a library (STEPLIB, JOBLIB, ...) */
	public static void setLIBProperty(EZObjectType input, String ddName) {
		if (ddName != null) {
			input.addProperty("LIB", ddName.toUpperCase().endsWith("LIB"));
		}
	}
}
