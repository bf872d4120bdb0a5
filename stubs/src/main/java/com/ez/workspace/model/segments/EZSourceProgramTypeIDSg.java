// Stand-in for the EZ Source client's EZSourceProgramTypeIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceProgramTypeIDSg extends EZSegment {

	private Integer programTypeId;

	public EZSourceProgramTypeIDSg(Integer programTypeId) {
		this.programTypeId = programTypeId;
	}

	public Integer getProgramTypeId() {
		return programTypeId;
	}

	@Override
	protected Object[] values() {
		return new Object[] { programTypeId };
	}
}
