// Stand-in for the EZ Source client's resolution made by a user (a manual resolution).
package com.ez.mainframe.override.resolutions.model;

public class UserAssistedResolution extends Resolution {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isManual() {
		return true;
	}
}
