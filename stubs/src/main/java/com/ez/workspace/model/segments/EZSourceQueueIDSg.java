// Stand-in for the EZ Source client's EZSourceQueueIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceQueueIDSg extends EZSegment {

	private String name;

	public EZSourceQueueIDSg(String name) {
		this.name = name;
	}

	@Override
	protected Object[] values() {
		return new Object[] { name };
	}
}
