// Stand-in for Tom Sawyer's graph node (a renderer, not here): edges in and out, an optional child graph.
package com.tomsawyer.graph;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class TSNode extends TSGraphMember {

	final List<TSEdge> inEdges = new ArrayList<TSEdge>();
	final List<TSEdge> outEdges = new ArrayList<TSEdge>();
	private TSGraph childGraph;

	public List inEdges() {
		return inEdges;
	}

	public List outEdges() {
		return outEdges;
	}

	public TSGraph getChildGraph() {
		return childGraph;
	}

	public void setChildGraph(TSGraph childGraph) {
		this.childGraph = childGraph;
		childGraph.setParent(this);
	}

	public Object getTypeObjectKey() {
		return "node";
	}
}
