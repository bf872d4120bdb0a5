// Stand-in for the EZ Source client's program-or-include resource with its source path and graph record id.
package com.ez.report.application.model;

public class PrgOrIncludeWithPathInput extends ProgramInput {

	private static final long serialVersionUID = 1L;

	private final String path;

	public PrgOrIncludeWithPathInput(String name, Integer type, Integer id, String path, String odbRID) {
		super(name, type, id);
		this.path = path;
		this.odbRID = odbRID;
	}

	/** name and source path: programs and includes of the same name differ by their path */
	@Override
	public String getListableName() {
		return path == null ? getName() : getName() + " (" + path + ")";
	}
}
