// Stand-in for Tom Sawyer's node builder (a renderer, not here): keeps the resizability it is given.
package com.tomsawyer.graphicaldrawing.builder;

public class TSNodeBuilder {

	private int resizability;

	public void setResizability(int resizability) {
		this.resizability = resizability;
	}

	public int getResizability() {
		return resizability;
	}
}
