// Stand-in for the EZ Source client's call-graph edge legend: one legend entry per edge type.
package com.ez.cobol.callgraph;

import com.ez.workspace.analysis.graph.model.IGraphEdgeLegendInfo;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public enum CallgraphEdgeLegendInfo implements IGraphEdgeLegendInfo {
	EXT_CALL;

	@Override
	public TSEColor getTSEColor() {
		return TSEColor.black;
	}
}
