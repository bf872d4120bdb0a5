// Stand-in for the client's password helper; the settings file keeps the password in plain text.
package com.ibm.ad.internal;

public class PasswordUtils {

	public static String decrypt(String password) {
		return password;
	}
}
