// Stand-in for the EZ Source client's dataset resource: dataset name, member (for a PDS member), repository id and
// generation number (for a GDG generation).
package com.ez.mainframe.model.dataset;

import com.ez.common.model.BaseResourceInput;

public class VSAMInput extends BaseResourceInput {

	private static final long serialVersionUID = 1L;

	private final String memberName;
	private final Integer generationNumber;

	public VSAMInput(String name, String memberName, Integer resourceID, Integer generationNumber) {
		super(name, null, resourceID);
		this.memberName = memberName;
		this.generationNumber = generationNumber;
	}

	public String getMemberName() {
		return memberName;
	}

	public Integer getGenerationNumber() {
		return generationNumber;
	}

	@Override
	public String getTypeText() {
		return null;
	}
}
