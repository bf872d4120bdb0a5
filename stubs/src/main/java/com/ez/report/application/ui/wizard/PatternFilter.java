// Stand-in for the EZ Source client's text filter of the list selection pages.
package com.ez.report.application.ui.wizard;

public interface PatternFilter {

	/** true if the list entry target matches the text the user typed in the filter */
	boolean complies(String target, String filter);
}
