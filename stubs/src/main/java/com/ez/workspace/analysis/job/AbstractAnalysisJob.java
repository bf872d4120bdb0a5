// Stand-in for the EZ Source client's analysis job: an Eclipse job bound to its analysis.
package com.ez.workspace.analysis.job;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;

import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.graph.model.GraphInfo;

public abstract class AbstractAnalysisJob extends Job {

	protected AbstractAnalysis analysis;

	public AbstractAnalysisJob(String name) {
		super(name);
	}

	public void setAnalysis(AbstractAnalysis analysis) {
		this.analysis = analysis;
	}

	public abstract GraphInfo getGraphInfo();

	public abstract void buildComponents(Composite parent);

	public abstract void init();

	public abstract void markAsDirty();

	public abstract boolean isDirty();
}
