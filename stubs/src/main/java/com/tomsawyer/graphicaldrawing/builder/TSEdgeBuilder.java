// Stand-in for Tom Sawyer's edge builder (a renderer, not here).
package com.tomsawyer.graphicaldrawing.builder;

import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;

public class TSEdgeBuilder {

	public TSEEdge addEdge(TSEGraphManager graphManager, TSENode source, TSENode target) {
		return (TSEEdge) graphManager.addEdge(source, target);
	}
}
