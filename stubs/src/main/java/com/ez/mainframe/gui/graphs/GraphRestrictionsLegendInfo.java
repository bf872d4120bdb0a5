// Stand-in for the EZ Source client's restriction legend: a node left unexpanded by the level limit or by an exclusion.
package com.ez.mainframe.gui.graphs;

import com.ez.workspace.analysis.graph.model.IGraphRestrictionsLegendInfo;

public enum GraphRestrictionsLegendInfo implements IGraphRestrictionsLegendInfo {
	LIMIT_RESTRICTION, PATTERN_RESTRICTION
}
