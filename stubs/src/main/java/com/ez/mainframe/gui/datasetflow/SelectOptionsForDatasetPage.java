// Stand-in for the EZ Source client's dataset-flow options page: an optional limit of the levels the flow follows,
// stored in the wizard as "levels limit" (an Integer, absent for no limit); a limit that is not a positive number is an
// error that keeps the page incomplete.
package com.ez.mainframe.gui.datasetflow;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.ez.report.application.ui.wizard.PrepareReportWizard;

public class SelectOptionsForDatasetPage extends WizardPage {

	private Button limit;
	private Text levels;

	/** @param forReport whether the options of the client's dataset-flow report show; that report is not here */
	public SelectOptionsForDatasetPage(String pageName, boolean forReport) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(2, false));
		limit = new Button(page, SWT.CHECK);
		limit.setText("Limit the number of levels to");
		levels = new Text(page, SWT.BORDER | SWT.SINGLE);
		levels.setText("3");
		levels.setLayoutData(new GridData(60, SWT.DEFAULT));
		levels.setEnabled(false);
		limit.addListener(SWT.Selection, e -> {
			levels.setEnabled(limit.getSelection());
			update();
		});
		levels.addModifyListener(e -> update());
		setControl(page);
	}

	private void update() {
		Integer value = null;
		if (limit.getSelection()) {
			String text = levels.getText().trim();
			value = text.matches("\\d{1,6}") && Integer.parseInt(text) > 0 ? Integer.valueOf(text) : null;
		}
		boolean ok = !limit.getSelection() || value != null;
		setErrorMessage(ok ? null : "The number of levels must be a positive number.");
		setPageComplete(ok);
		((PrepareReportWizard) getWizard()).set("levels limit", value);
	}
}
