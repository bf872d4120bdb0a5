// Stand-in for the EZ Source client's mainframe GUI helpers: transaction type names and images, text escaping.
package com.ez.mainframe.gui.utils;

import org.eclipse.jface.resource.ImageDescriptor;

public class Utils {

	private static final String META_CHARACTERS = "\\^$.|?*+()[]{}";

	/** the name of a transaction resource type: 14 CICS, 20 IMS, 219 generic */
	public static String getExternalizedType4Transaction(Integer type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case 14:
			return "CICS transaction";
		case 20:
			return "IMS transaction";
		case 219:
			return "Generic transaction";
		default:
			return "Transaction type " + type;
		}
	}

	/** the client's transaction images are not here: no image */
	public static ImageDescriptor getImageDescType4Transaction(Integer type) {
		return null;
	}

	/** the text with every regular-expression meta character escaped by a backslash */
	public static String escapeMetaCharacters(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (META_CHARACTERS.indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
