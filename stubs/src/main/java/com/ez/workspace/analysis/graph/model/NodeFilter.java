// Stand-in for the EZ Source client's filter of the graph inner-structure view's trees (a JFace viewer filter).
package com.ez.workspace.analysis.graph.model;

import org.eclipse.jface.viewers.ViewerFilter;

public abstract class NodeFilter extends ViewerFilter {
}
