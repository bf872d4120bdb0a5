// Stand-in for the EZ Source client's properties-view bean of a program-related resource node.
package com.ez.mainframe.gui.properties;

public class GenericProgramRelatedNode {

	private final String name;
	private final String type;

	public GenericProgramRelatedNode(String name, String type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public String toString() {
		return name + " " + type;
	}
}
