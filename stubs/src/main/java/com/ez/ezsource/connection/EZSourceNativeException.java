// Stand-in for the EZ Source client's (unchecked) failure inside the repository's native layer.
package com.ez.ezsource.connection;

public class EZSourceNativeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EZSourceNativeException(String message, Throwable cause) {
		super(message, cause);
	}
}
