// Stand-in for the EZ Source client's dataset-flow edge legend: data flows from one dataset to the next.
package com.ez.mainframe.gui.datasetflow;

import com.ez.workspace.analysis.graph.model.IGraphEdgeLegendInfo;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public enum DSFlowEdgeLegendInfo implements IGraphEdgeLegendInfo {
	DATA_FLOW;

	@Override
	public TSEColor getTSEColor() {
		return TSEColor.black;
	}
}
