// Stand-in for the EZ Source client's resource selection page with an "available" and a "selected" list: any number
// of the resources its collector finds can be picked.
package com.ez.report.application.ui.wizard;

public class SelectProgramsPage<T> extends SelectAbstractProgramsPage {

	public SelectProgramsPage(String pageName, String title, String description) {
		super(pageName, title, description, true, false);
	}
}
