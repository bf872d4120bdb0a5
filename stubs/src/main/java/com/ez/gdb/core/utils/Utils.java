// Stand-in for the EZ Source client's graph-database helpers: dataset ids and stored paths.
package com.ez.gdb.core.utils;

import com.ez.internal.utils.Pair;

public class Utils {

	/** "NAME|MEMBER" -> (NAME, MEMBER); "NAME" -> (NAME, null) */
	public static Pair<String, String> splitDSid(String dsid) {
		int i = dsid.indexOf('|');
		return i < 0 ? new Pair<String, String>(dsid, null)
				: new Pair<String, String>(dsid.substring(0, i), dsid.substring(i + 1));
	}

	/** a path as stored in the graph ('|' separators) -> a file path */
	public static String replaceCharacters(String odbPath) {
		return odbPath.replace('|', '/');
	}

	/** a file path -> a path as stored in the graph */
	public static String convertToODBPath(String path) {
		return path.replace('\\', '|').replace('/', '|');
	}
}
