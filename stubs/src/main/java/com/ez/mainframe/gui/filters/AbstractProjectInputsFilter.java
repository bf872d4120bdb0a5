// Stand-in for the EZ Source client's wizard-based inputs filter: opens the subclass's wizard in its dialog on the UI
// thread; on Finish copies every wizard value into the analysis context, lets the subclass process the wizard data
// and lets the analysis go on; on Cancel (or a failure) stops it.
package com.ez.mainframe.gui.filters;

import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.mainframe.filters.InputsFilter;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.ReportWizardDialog;
import com.ez.workspace.analysis.AbstractAnalysis;

public abstract class AbstractProjectInputsFilter implements InputsFilter {

	private static final Logger L = LoggerFactory.getLogger(AbstractProjectInputsFilter.class);

	/** the wizard to show, with its pages */
	protected abstract PrepareReportWizard getWizard();

	/** the dialog that shows the wizard */
	protected ReportWizardDialog getWizardDialog(PrepareReportWizard wizard, Shell shell) {
		return new ReportWizardDialog(shell, wizard);
	}

	/** turns the wizard's values into the analysis' inputs and context (the values are already in the context) */
	protected abstract void processWizardData(PrepareReportWizard wizard, AbstractAnalysis analysis) throws Exception;

	@Override
	public boolean filter(final AbstractAnalysis analysis) {
		final boolean[] ok = new boolean[1];
		Runnable run = () -> ok[0] = runWizard(analysis);
		if (Display.getCurrent() != null) {
			run.run();
		} else {
			Display.getDefault().syncExec(run);
		}
		return ok[0];
	}

	private boolean runWizard(AbstractAnalysis analysis) {
		Display display = Display.getCurrent();
		PrepareReportWizard wizard = getWizard();
		ReportWizardDialog dialog = getWizardDialog(wizard, display.getActiveShell());
		if (dialog.open() != Window.OK) {
			L.info("{}: wizard cancelled", getClass().getSimpleName());
			return false;
		}
		for (Map.Entry<String, Object> value : wizard.getValues().entrySet()) {
			analysis.addContextValue(value.getKey(), value.getValue());
		}
		try {
			processWizardData(wizard, analysis);
		} catch (Exception e) {
			L.error("{}: the wizard's data cannot be processed", getClass().getSimpleName(), e);
			return false;
		}
		return true;
	}
}
