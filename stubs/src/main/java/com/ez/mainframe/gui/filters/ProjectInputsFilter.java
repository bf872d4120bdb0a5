// Stand-in for the EZ Source client's wizard-based filter of an analysis on one project: its wizard gets the
// analysis' project (PROJECT_INFO) for the pages' collectors; by default the wizard's values, copied into the analysis
// context on Finish, need no further processing.
package com.ez.mainframe.gui.filters;

import org.eclipse.swt.widgets.Shell;

import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.ReportWizardDialog;
import com.ez.workspace.analysis.AbstractAnalysis;

public abstract class ProjectInputsFilter extends AbstractProjectInputsFilter {

	private AbstractAnalysis analysis;

	@Override
	public boolean filter(AbstractAnalysis analysis) {
		this.analysis = analysis;
		return super.filter(analysis);
	}

	@Override
	protected ReportWizardDialog getWizardDialog(PrepareReportWizard wizard, Shell shell) {
		wizard.set("PROJECT_INFO", analysis.getContextValue("PROJECT_INFO"));
		return super.getWizardDialog(wizard, shell);
	}

	@Override
	protected void processWizardData(PrepareReportWizard wizard, AbstractAnalysis analysis) {
		// the values are in the analysis context already
	}
}
