// Stand-in for the EZ Source client's report wizard dialog: a JFace wizard dialog that hands every page change to its
// overridable handlePageChanging before the target page shows.
package com.ez.report.application.ui.wizard;

import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ReportWizardDialog extends WizardDialog {

	public ReportWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		addPageChangingListener(this::handlePageChanging);
	}

	/** called before event's target page shows (Next and Back); setting event.doit to false keeps the current page */
	public void handlePageChanging(PageChangingEvent event) {
		// nothing to prepare by default
	}
}
