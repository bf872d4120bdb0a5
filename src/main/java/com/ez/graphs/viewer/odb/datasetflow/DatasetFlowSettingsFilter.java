/*
 * Builds the settings wizard for dataset flow analysis. getWizard creates a PrepareReportWizard
 * titled by getWizardTitle and adds one SelectOptionsForDatasetPage, which is told whether to
 * offer report options through the flag given to the constructor.
 */
package com.ez.graphs.viewer.odb.datasetflow;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.mainframe.gui.datasetflow.SelectOptionsForDatasetPage;
import com.ez.mainframe.gui.filters.ProjectInputsFilter;
import com.ez.report.application.ui.wizard.PrepareReportWizard;

/**
 * Shows a wizard for select options on dataset flow analysis.
 * 
 */
public class DatasetFlowSettingsFilter extends ProjectInputsFilter {
	/**
	 * Passed to the options page to decide whether it shows report options; it stays false unless
	 * a subclass uses the protected constructor.
	 */
	boolean showReportOption = false;

	public DatasetFlowSettingsFilter() {
		// The public no-argument form never shows the report option.
		this(false);
	}

	protected DatasetFlowSettingsFilter(boolean forReport) {
		showReportOption = forReport;
	}

	@Override
	protected PrepareReportWizard getWizard() {
		PrepareReportWizard wizard = new PrepareReportWizard();
		String wizardName = getWizardTitle();
		wizard.setWindowTitle(wizardName);

		// add page
		String pageTitle = Messages.getString(DatasetFlowSettingsFilter.class, "resourcesPage.title");
		String pageDesc = Messages.getString(DatasetFlowSettingsFilter.class, "resourcesPage.description");
		SelectOptionsForDatasetPage settingsDirectionPage = new SelectOptionsForDatasetPage("programs page",  showReportOption);
		settingsDirectionPage.setTitle(pageTitle);
		settingsDirectionPage.setDescription(pageDesc);
		wizard.addPage(settingsDirectionPage);
		return wizard;
	}

	/**
	 * Subclasses can override this to change the window title, but the page title and description
	 * are always read for this class.
	 */
	protected String getWizardTitle() {
		return Messages.getString(DatasetFlowSettingsFilter.class, "wizard.title");
	}
}
