// Stand-in for the EZ Source client's EZSourceDBIIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceDBIIDSg extends EZSegment {

	private Integer dbiId;
	private String name;

	public EZSourceDBIIDSg(Integer dbiId, String name) {
		this.dbiId = dbiId;
		this.name = name;
	}

	@Override
	protected Object[] values() {
		return new Object[] { dbiId, name };
	}
}
