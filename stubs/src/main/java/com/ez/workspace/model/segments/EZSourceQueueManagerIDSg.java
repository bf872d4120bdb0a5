// Stand-in for the EZ Source client's EZSourceQueueManagerIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceQueueManagerIDSg extends EZSegment {

	private String name;

	public EZSourceQueueManagerIDSg(String name) {
		this.name = name;
	}

	@Override
	protected Object[] values() {
		return new Object[] { name };
	}
}
