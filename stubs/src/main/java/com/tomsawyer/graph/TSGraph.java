// Stand-in for Tom Sawyer's graph (a renderer, not here): holds the nodes and edges it is given, and knows its graph manager.
package com.tomsawyer.graph;

import java.util.ArrayList;
import java.util.List;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;

@SuppressWarnings("rawtypes")
public class TSGraph extends TSGraphMember {

	private final List<TSNode> nodes = new ArrayList<TSNode>();
	private final List<TSEdge> edges = new ArrayList<TSEdge>();
	private TSNode parent;
	private TSEGraphManager ownerGraphManager;

	/** a new node of this graph */
	protected TSNode newNode() {
		return new TSNode();
	}

	protected TSEdge newEdge() {
		return new TSEdge();
	}

	public TSNode addNode() {
		TSNode n = newNode();
		n.ownerGraph = this;
		nodes.add(n);
		return n;
	}

	public TSEdge addEdge(TSNode source, TSNode target) {
		TSEdge e = newEdge();
		e.ownerGraph = this;
		e.connect(source, target);
		edges.add(e);
		return e;
	}

	public List nodes() {
		return nodes;
	}

	public List edges() {
		return edges;
	}

	public int numberOfNodes() {
		return nodes.size();
	}

	public int numberOfEdges() {
		return edges.size();
	}

	public TSEGraphManager getOwnerGraphManager() {
		return ownerGraphManager;
	}

	public void setOwnerGraphManager(TSEGraphManager ownerGraphManager) {
		this.ownerGraphManager = ownerGraphManager;
	}

	public TSNode getParent() {
		return parent;
	}

	void setParent(TSNode parent) {
		this.parent = parent;
	}
}
