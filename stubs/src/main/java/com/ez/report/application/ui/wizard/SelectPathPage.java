// Stand-in for the EZ Source client's page that asks for a folder (the place a test run writes its results to); the
// path goes to the wizard as "selected path" and may stay empty.
package com.ez.report.application.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SelectPathPage extends WizardPage {

	public SelectPathPage(String pageName) {
		super(pageName, "Folder", null);
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(3, false));
		new Label(page, SWT.NONE).setText("Folder:");
		Text path = new Text(page, SWT.BORDER | SWT.SINGLE);
		path.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		path.addModifyListener(e -> ((PrepareReportWizard) getWizard()).set("selected path",
				path.getText().isEmpty() ? null : path.getText()));
		Button browse = new Button(page, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			String dir = new DirectoryDialog(getShell()).open();
			if (dir != null) {
				path.setText(dir);
			}
		});
		setControl(page);
	}
}
