// Stand-in for Tom Sawyer's drawing node (a renderer, not here): a node with a tooltip.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.graph.TSNode;

public class TSENode extends TSNode {

	private String tooltipText;

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	public String getTooltipText() {
		return tooltipText;
	}
}
