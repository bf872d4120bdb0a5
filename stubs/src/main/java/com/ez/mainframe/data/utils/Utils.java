// Stand-in for the EZ Source client's mainframe data helpers: empty values as the repository stores them.
package com.ez.mainframe.data.utils;

public class Utils {

	/** the value, or null when it is null, blank or the text "null" */
	public static String filterNullValue(String value) {
		if (value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim())) {
			return null;
		}
		return value;
	}
}
