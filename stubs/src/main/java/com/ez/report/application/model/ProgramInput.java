// Stand-in for the EZ Source client's program resource: name, program type (1 COBOL, 2 PL/I) and repository id.
package com.ez.report.application.model;

import com.ez.common.model.BaseResourceInput;

public class ProgramInput extends BaseResourceInput {

	private static final long serialVersionUID = 1L;

	public ProgramInput(String name, Integer type, Integer id) {
		super(name, type, id);
	}

	@Override
	public String getTypeText() {
		Integer type = getTypeCode();
		if (type == null) {
			return null;
		}
		switch (type) {
		case 1:
			return "COBOL";
		case 2:
			return "PL/I";
		default:
			return null;
		}
	}
}
