// Stand-in for the EZ Source client's legend entry of a graph node type.
package com.ez.workspace.analysis.graph.model;

import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public interface IGraphNodeLegendInfo {

	String getLegendLabel();

	String getNodeTypeClass();

	String getGraphImagePath();

	TSEColor getTSEColor();
}
