/*
 * Decides whether a list item may be chosen, returning the message to show when it is rejected or
 * null when it is accepted. It reads the item's string array, treating a missing array as a
 * category and columns 5 and 4 as the filler and field markers, and accepts records only when
 * acceptRecord was set.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Variable selection verifier
 * Rejects categories and fillers, and records unless they are accepted
 * 
 * 
 */

public class VariableSelectionVerifier implements SelectSingleFromListPage.SelectionVerifier {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n"
			+ "© Copyright Acme Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";

	/**
	 * Logger for this class
	 */
	private static final Logger L = LoggerFactory.getLogger(VariableSelectionVerifier.class);

	/**
	 * whether or not to accept records
	 */
	private boolean acceptRecord = false;

	/**
	 * conctructor
	 * @param acceptRecord
	 */
	public VariableSelectionVerifier(final boolean acceptRecord) {

		this.acceptRecord = acceptRecord;
	}

	/**
	 * checks the selection
	 */
	public String checkSelectionOK(final SelectSingleFromListPage.ListItem listItem) {

		// Any other ListItem type fails this cast with ClassCastException.
		SelectSingleFromListPage.ArrayListItem item = (SelectSingleFromListPage.ArrayListItem)listItem;
		String[] obj = item.getStringArray();
		String message = null;
		int filler = 0;
		int field = 0;
		boolean category = true;
		try {
			if (obj != null) {
				category = false;
				filler = Integer.valueOf(obj[5]);
				field = Integer.valueOf(obj[4]);
			}
		} catch (NumberFormatException nfe) {
			L.error("NFE", nfe);
		}

		if (category) {
			message = Messages.getString(VariableSelectionVerifier.class, "notSelect.category.errorMessage");
		} else {

			if (filler == -1) {
				message = Messages.getString(VariableSelectionVerifier.class, "notSelect.filler.errorMessage");
			}
			// This test runs after the filler test, so a record rejection replaces the filler
			// message. If parsing fails, field stays 0, so with acceptRecord false the item is
			// rejected as a record.
			if (!acceptRecord) {
				if (field != -1) {
					message = Messages.getString(VariableSelectionVerifier.class, "notSelect.record.errorMessage");
				}
			}
		}
		return message;
	}

}
