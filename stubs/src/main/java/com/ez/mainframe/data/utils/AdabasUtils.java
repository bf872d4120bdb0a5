// Stand-in for the EZ Source client's Adabas helpers.
package com.ez.mainframe.data.utils;

public class AdabasUtils {

	/** the name an Adabas file is listed under: FILE(DATABASE) */
	public static String getListableName(String fileName, String dbName) {
		return dbName == null ? fileName : fileName + "(" + dbName + ")";
	}
}
