// Stand-in for the EZ Source client's legend entry of a graph restriction (a node not expanded, and why).
package com.ez.workspace.analysis.graph.model;

public interface IGraphRestrictionsLegendInfo {
}
