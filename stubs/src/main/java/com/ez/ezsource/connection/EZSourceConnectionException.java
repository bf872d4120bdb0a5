// Stand-in for the EZ Source client's (checked) failure of a repository query.
package com.ez.ezsource.connection;

public class EZSourceConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public EZSourceConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
