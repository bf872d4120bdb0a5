// Stand-in for the EZ Source client's EZSourceDatacomTableIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceDatacomTableIDSg extends EZSegment {

	private String name;

	public EZSourceDatacomTableIDSg(String name) {
		this.name = name;
	}

	@Override
	protected Object[] values() {
		return new Object[] { name };
	}
}
