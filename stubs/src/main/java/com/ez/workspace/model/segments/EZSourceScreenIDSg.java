// Stand-in for the EZ Source client's screen (map) identity segment.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceScreenIDSg extends EZSegment {

	private String screenName;
	private String mapSet;
	private int type;
	private String odbRID;
	private Boolean incomplete;
	private Boolean hasLayout;

	public EZSourceScreenIDSg(String mapSet, String screenName, int type, String odbRID) {
		this.mapSet = mapSet;
		this.screenName = screenName;
		this.type = type;
		this.odbRID = odbRID;
	}

	public EZSourceScreenIDSg(String screenName, String mapSet, String layout, int type, String odbRID) {
		this(mapSet, screenName, type, odbRID);
	}

	public String getScreenName() {
		return screenName;
	}

	public void setMapSet(String mapSet) {
		this.mapSet = mapSet;
	}

	public void setIncompleteSegment(Boolean incomplete) {
		this.incomplete = incomplete;
	}

	public void setHasLayout(Boolean hasLayout) {
		this.hasLayout = hasLayout;
	}

	@Override
	protected Object[] values() {
		return new Object[] { screenName, mapSet, type, odbRID, incomplete, hasLayout };
	}
}
