// Stand-in for the EZ Source client's list of analysis types.
package com.ez.internal.analysis;

public enum AnalysisType {
	EZSOURCE_IMPACT_BASE_MODEL_ANALYSIS
}
