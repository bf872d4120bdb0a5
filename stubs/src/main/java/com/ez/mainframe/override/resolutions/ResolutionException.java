// Stand-in for the EZ Source client's error of the resolutions journal service, with the service's HTTP answer code
// (409: the journal is locked by another client).
package com.ez.mainframe.override.resolutions;

public class ResolutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public int httpResponseCode;

	public ResolutionException(int httpResponseCode, String message) {
		super(message);
		this.httpResponseCode = httpResponseCode;
	}
}
