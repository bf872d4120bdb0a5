// Stand-in for Tom Sawyer's drawing graph (a renderer, not here): makes drawing nodes and edges.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;

public class TSEGraph extends TSGraph {

	@Override
	protected TSNode newNode() {
		return new TSENode();
	}

	@Override
	protected TSEdge newEdge() {
		return new TSEEdge();
	}
}
