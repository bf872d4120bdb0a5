// Stand-in for the EZ Source client's content provider of one tab of the graph inner-structure view: a tree of
// GraphInnerElements with the tab's name, image and filter.
package com.ez.workspace.analysis.graph.model;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;

public interface StructureContentProvider extends ITreeContentProvider {

	Object getInputTree();

	String getToolbarName();

	boolean isDefault();

	ImageDescriptor getToolbarImage();

	NodeFilter getViewerFilter();
}
