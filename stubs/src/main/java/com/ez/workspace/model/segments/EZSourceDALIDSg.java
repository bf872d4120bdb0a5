// Stand-in for the EZ Source client's DAL file identity segment.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceDALIDSg extends EZSegment {

	private String dalName;
	private String odbRID;
	private String virtual;

	public EZSourceDALIDSg(String dalName) {
		this.dalName = dalName;
	}

	public EZSourceDALIDSg(String dalName, String odbRID) {
		this.dalName = dalName;
		this.odbRID = odbRID;
	}

	public String getDALName() {
		return dalName;
	}

	public void setVirtual(String virtual) {
		this.virtual = virtual;
	}

	@Override
	protected Object[] values() {
		return new Object[] { dalName, odbRID, virtual };
	}
}
