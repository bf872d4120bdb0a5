// Stand-in for the EZ Source client's dataset-flow node legend: the datasets the flow starts from, and the others.
package com.ez.mainframe.gui.datasetflow;

import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public enum DSFlowNodeLegendInfo implements IGraphNodeLegendInfo {
	INPUT_DATASET(new TSEColor(255, 215, 120)), DATASET(new TSEColor(190, 215, 255));

	private final TSEColor color;

	DSFlowNodeLegendInfo(TSEColor color) {
		this.color = color;
	}

	@Override
	public String getLegendLabel() {
		return this == INPUT_DATASET ? "Input dataset" : "Dataset";
	}

	@Override
	public String getNodeTypeClass() {
		return "DSName";
	}

	@Override
	public String getGraphImagePath() {
		return "dataset.svg";
	}

	@Override
	public TSEColor getTSEColor() {
		return color;
	}
}
