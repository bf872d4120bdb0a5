// Stand-in for the EZ Source client's graph manager of analysis graphs (Tom Sawyer based, no drawing).
package com.ez.workspace.analysis.graph;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;

public class AnalysisGraphManager extends TSEGraphManager {
}
