// Stand-in for the EZ Source client's segment that identifies an analysis run.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;
import com.ez.workspace.analysis.AbstractAnalysis;

public class AnalysisIDSegment extends EZSegment {

	private final transient AbstractAnalysis analysis;

	public AnalysisIDSegment(AbstractAnalysis analysis) {
		this.analysis = analysis;
	}

	@Override
	protected Object[] values() {
		return new Object[] { System.identityHashCode(analysis) };
	}
}
