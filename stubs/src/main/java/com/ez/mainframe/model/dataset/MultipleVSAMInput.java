// Stand-in for the EZ Source client's dataset resource as the dataset pickers list it: NAME or NAME(MEMBER).
package com.ez.mainframe.model.dataset;

public class MultipleVSAMInput extends VSAMInput {

	private static final long serialVersionUID = 1L;

	public MultipleVSAMInput(String name, String memberName, Integer resourceID, Integer generationNumber) {
		super(name, memberName, resourceID, generationNumber);
	}

	/** NAME, or NAME(MEMBER) for a member of a partitioned dataset */
	@Override
	public String getListableName() {
		return getMemberName() == null ? getName() : getName() + "(" + getMemberName() + ")";
	}
}
