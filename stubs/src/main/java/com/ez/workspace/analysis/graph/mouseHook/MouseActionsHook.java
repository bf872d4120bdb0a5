// Stand-in for the EZ Source client's handler of the mouse actions on a graph view and its trees.
package com.ez.workspace.analysis.graph.mouseHook;

public interface MouseActionsHook {
}
