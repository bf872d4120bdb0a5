// Stand-in for the EZ Source client's variable identity segment.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceVariableIDSg extends EZSegment {

	private String resourceName;
	private String varId;
	private String level;
	private Boolean isField;
	private Boolean isFiller;
	private String startRow;
	private String pic;
	private String type;
	private String ancestor;
	private String programId;
	private String father;

	public EZSourceVariableIDSg(String resourceName, String varId, String level, Boolean isField, Boolean isFiller,
			String startRow, String pic, String type, String ancestor, String programId, String father) {
		this.resourceName = resourceName;
		this.varId = varId;
		this.level = level;
		this.isField = isField;
		this.isFiller = isFiller;
		this.startRow = startRow;
		this.pic = pic;
		this.type = type;
		this.ancestor = ancestor;
		this.programId = programId;
		this.father = father;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getVarId() {
		return varId;
	}

	@Override
	protected Object[] values() {
		return new Object[] { resourceName, varId, level, isField, isFiller, startRow, pic, type, ancestor, programId, father };
	}
}
