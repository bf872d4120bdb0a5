// Stand-in for the EZ Source client's JCL job resource: job name, member, repository id and graph record id.
package com.ez.report.application.model;

import com.ez.common.model.BaseResourceInput;

public class JobInput extends BaseResourceInput {

	private static final long serialVersionUID = 1L;

	private final String member;

	public JobInput(String name, String member, String id, String odbRID) {
		super(name, null, id != null && id.matches("-?\\d+") ? Integer.valueOf(id) : null);
		this.member = member;
		this.odbRID = odbRID;
	}

	/** NAME, or NAME(MEMBER) when the job's member is named differently */
	@Override
	public String getListableName() {
		return member == null || member.equals(getName()) ? getName() : getName() + "(" + member + ")";
	}

	@Override
	public String getTypeText() {
		return "JCL";
	}
}
