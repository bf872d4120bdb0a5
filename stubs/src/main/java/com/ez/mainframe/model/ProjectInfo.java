// Stand-in for the EZ Source client's project description.
package com.ez.mainframe.model;

public class ProjectInfo {

	private final String name;
	private final boolean hasDefinition;

	public ProjectInfo(String name, boolean hasDefinition) {
		this.name = name;
		this.hasDefinition = hasDefinition;
	}

	public String getName() {
		return name;
	}

	/** true if the project has a repository definition */
	public boolean hasDefinition() {
		return hasDefinition;
	}

	public boolean isIDMSXDbVMEProject() {
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProjectInfo && name.equals(((ProjectInfo) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
