// Stand-in for the EZ Source client's inputs filter: checks or completes an analysis' inputs; false stops it.
package com.ez.mainframe.filters;

import com.ez.workspace.analysis.AbstractAnalysis;

public interface InputsFilter {

	boolean filter(AbstractAnalysis analysis);
}
