// Stand-in for the EZ Source client's mainframe selection page for any number of the resources its collector finds,
// with an "available" and a "selected" list.
package com.ez.mainframe.gui.wizard;

import com.ez.report.application.ui.wizard.SelectAbstractProgramsPage;

public class MultiSelectionPage<T> extends SelectAbstractProgramsPage {

	/** @param useFilters passed to the collector (its useFilters argument) */
	public MultiSelectionPage(String pageName, boolean useFilters) {
		super(pageName, null, null, true, useFilters);
	}
}
