// Stand-in for Tom Sawyer's drawing edge (a renderer, not here).
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.graph.TSEdge;

public class TSEEdge extends TSEdge {
}
