// Stand-in for the EZ Source client's properties-view bean of a dataset node.
package com.ez.mainframe.gui.properties;

public class DatasetNode {

	private final String name;
	private final String member;
	private final String generation;
	private final String type;

	public DatasetNode(String name, String member, String generation, String type) {
		this.name = name;
		this.member = member;
		this.generation = generation;
		this.type = type;
	}

	@Override
	public String toString() {
		return name + " " + member + " " + generation + " " + type;
	}
}
