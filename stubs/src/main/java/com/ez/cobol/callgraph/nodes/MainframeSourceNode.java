// Stand-in for the EZ Source client's properties-view bean of a node that has a source file.
package com.ez.cobol.callgraph.nodes;

public class MainframeSourceNode {

	private final String type;
	private final String path;

	public MainframeSourceNode(String type, String path) {
		this.type = type;
		this.path = path;
	}

	@Override
	public String toString() {
		return type + " " + path;
	}
}
