// Stand-in for the EZ Source client's mainframe selection page for exactly one of the resources its collector finds.
package com.ez.mainframe.gui.wizard;

import com.ez.report.application.ui.wizard.SelectAbstractProgramsPage;

public class SingleSelectionPage<T> extends SelectAbstractProgramsPage {

	/** @param useFilters passed to the collector (its useFilters argument) */
	public SingleSelectionPage(String pageName, boolean useFilters) {
		super(pageName, null, null, false, useFilters);
	}
}
