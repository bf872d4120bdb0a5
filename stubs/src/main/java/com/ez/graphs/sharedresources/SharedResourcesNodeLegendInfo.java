// Stand-in for the EZ Source client's shared-resources node legend (a sibling plug-in): one legend entry per node type, named after it.
package com.ez.graphs.sharedresources;

import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public enum SharedResourcesNodeLegendInfo implements IGraphNodeLegendInfo {
	DDNAME;

	@Override
	public String getLegendLabel() {
		return name().replace('_', ' ');
	}

	@Override
	public String getNodeTypeClass() {
		return name();
	}

	@Override
	public String getGraphImagePath() {
		return name().toLowerCase() + ".svg";
	}

	@Override
	public TSEColor getTSEColor() {
		return TSEColor.white;
	}
}
