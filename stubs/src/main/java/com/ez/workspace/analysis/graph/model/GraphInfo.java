// Stand-in for the EZ Source client's description of an analysis graph view.
package com.ez.workspace.analysis.graph.model;

public class GraphInfo {
}
