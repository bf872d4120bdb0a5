// Stand-in for the EZ Source client's EZSourceFileIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceFileIDSg extends EZSegment {

	private String name;
	private int type;

	public EZSourceFileIDSg(String name, int type) {
		this.name = name;
		this.type = type;
	}

	@Override
	protected Object[] values() {
		return new Object[] { name, type };
	}
}
