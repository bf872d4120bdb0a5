package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.report.application.ui.wizard.PatternFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * patter filter
 * extracts the name of a levl/record/filler/variable
 * 
 * 
 */

public class VariablePatternFilter implements PatternFilter {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n" + "© Copyright Acme Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";

	/**
	 * checks to see if the target complies with the filter
	 */
	public boolean complies(final String target, final String filter) {

		// extract the name and the parenthesized details of the entry;
		// if none of them matches, the whole target is checked

		List<String> parts = new ArrayList<String>();
		// identify the first space see what's left
		int afterLevel = target.trim().indexOf(" ");
		// Splits the text after the first space into a name and the parenthesized parts. Example:
		// "05 CUST-NAME (X, Y: Z)" gives "CUST-NAME", "X" and "Z". Matching ignores case, and an
		// empty filter matches every target.
		if (afterLevel != -1) {
			int paranthesisIdx = target.indexOf("(", afterLevel);
			if (paranthesisIdx != -1) {
				parts.add(target.substring(afterLevel + 1, paranthesisIdx).trim());

				int commaIdx = target.indexOf(",", paranthesisIdx);
				if (commaIdx != -1) {
					parts.add(target.substring(paranthesisIdx + 1, commaIdx).trim());

					int columnIdx = target.indexOf(":", commaIdx);
					paranthesisIdx = target.indexOf(")", commaIdx);
					if ((columnIdx != -1) && (paranthesisIdx != -1) && (paranthesisIdx > columnIdx)) {
						parts.add(target.substring(columnIdx + 1, paranthesisIdx).trim());
					}
				}
			} else {
				// Without a parenthesis, the rest after the first space is taken untrimmed.
				parts.add(target.substring(afterLevel + 1));
			}
		}

		if (parts.size() > 0) {
			for (String part : parts) {
				if (part.toUpperCase().contains(filter.toUpperCase())) {
					return true;
				}
			}
		}

		// If no part matches, the whole target is checked.
		return target.toUpperCase().contains(filter.toUpperCase());
	}
}
