// Stand-in for the EZ Source client's screen resource (BMS, Natural, ADS, IMS MFS or generic map): listed name, screen
// type, map set and graph record id.
package com.ez.report.application.model;

import com.ez.common.model.BaseResourceInput;

public class ScreenInput extends BaseResourceInput {

	private static final long serialVersionUID = 1L;

	private String screenName;
	private String mapSet;

	public ScreenInput(String name, int type, String odbRID) {
		super(name, Integer.valueOf(type));
		this.odbRID = odbRID;
	}

	public int getType() {
		return getTypeCode();
	}

	/** the map's own name (the listed name may carry the map set or the MFS device format) */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getMapSet() {
		return mapSet;
	}

	public void setMapSet(String mapSet) {
		this.mapSet = mapSet;
	}

	@Override
	public String getTypeText() {
		return null;
	}
}
