// Stand-in for the EZ Source client's preferences helpers: the temporary folder of the workspace.
package com.ez.workspace.preferences;

import java.io.File;

public class Utils {

	/** <java.io.tmpdir>/ezsource */
	public static String getTemporaryFolder() {
		File f = new File(System.getProperty("java.io.tmpdir"), "ezsource");
		f.mkdirs();
		return f.getAbsolutePath();
	}
}
