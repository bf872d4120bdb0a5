// Stand-in for the EZ Source client's program identity segment.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceProgramIDSg extends EZSegment {

	private String programName;
	private Integer programId;
	private Integer typeId;
	private String odbRID;

	public EZSourceProgramIDSg(String programName, Integer programId, Integer typeId) {
		this.programName = programName;
		this.programId = programId;
		this.typeId = typeId;
	}

	public String getProgramName() {
		return programName;
	}

	public Integer getProgramId() {
		return programId;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setOdbRID(String odbRID) {
		this.odbRID = odbRID;
	}

	@Override
	protected Object[] values() {
		return new Object[] { programName, programId, typeId, odbRID };
	}
}
