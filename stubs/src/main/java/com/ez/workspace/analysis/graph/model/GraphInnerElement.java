// Stand-in for the EZ Source client's element of the graph inner-structure view's trees: a name, an optional graph
// member, a parent and children.
package com.ez.workspace.analysis.graph.model;

import java.util.ArrayList;
import java.util.List;

import com.tomsawyer.graph.TSGraphMember;

public class GraphInnerElement {

	protected String name;
	protected TSGraphMember node;
	protected List<GraphInnerElement> elems = new ArrayList<GraphInnerElement>();
	private GraphInnerElement parent;

	public void addElem(GraphInnerElement elem) {
		elems.add(elem);
		elem.parent = this;
	}

	public List<GraphInnerElement> getElems() {
		return elems;
	}

	public GraphInnerElement getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** what a click on the element selects in the graph */
	public Object getSelection() {
		return node;
	}
}
