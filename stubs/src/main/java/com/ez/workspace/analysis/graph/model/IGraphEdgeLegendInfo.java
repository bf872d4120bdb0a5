// Stand-in for the EZ Source client's legend entry of a graph edge type.
package com.ez.workspace.analysis.graph.model;

import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public interface IGraphEdgeLegendInfo {

	TSEColor getTSEColor();
}
