// Stand-in for Tom Sawyer's graph edge (a renderer, not here): a source and a target node.
package com.tomsawyer.graph;

public class TSEdge extends TSGraphMember {

	private TSNode sourceNode;
	private TSNode targetNode;

	public void connect(TSNode source, TSNode target) {
		sourceNode = source;
		targetNode = target;
		source.outEdges.add(this);
		target.inEdges.add(this);
	}

	public TSNode getSourceNode() {
		return sourceNode;
	}

	public TSNode getTargetNode() {
		return targetNode;
	}

	public Object getTypeObjectKey() {
		return "edge";
	}

	@Override
	public String getText() {
		return sourceNode.getText() + " -> " + targetNode.getText();
	}
}
