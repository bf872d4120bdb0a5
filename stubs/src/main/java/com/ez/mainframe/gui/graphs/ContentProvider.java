// Stand-in for the EZ Source client's content provider of the graph inner-structure view: a tree of GraphInnerElements
// (the input tree) for a JFace tree viewer; its change observer (the view) is told when the tree changed.
package com.ez.mainframe.gui.graphs;

import org.eclipse.jface.resource.ImageDescriptor;

import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.NodeFilter;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;

public class ContentProvider implements StructureContentProvider {

	/** the view that shows the tree */
	public interface ChangeObserver {
		void contentsChanged();
	}

	protected final MouseActionsHook hook;
	protected Object inputTree;
	protected ChangeObserver co;
	/** the tab offers an export of its tree */
	protected boolean hasExport;

	public ContentProvider(MouseActionsHook hook) {
		this.hook = hook;
	}

	public void setHasExport(boolean hasExport) {
		this.hasExport = hasExport;
	}

	public void setChangeObserver(ChangeObserver co) {
		this.co = co;
	}

	@Override
	public Object getInputTree() {
		return inputTree;
	}

	/** adds the number of its children to the element's name */
	public void annotateName(GraphInnerElement element) {
		element.setName(element.getName() + " (" + element.getElems().size() + ")");
	}

	@Override
	public Object[] getElements(Object input) {
		return getChildren(input);
	}

	@Override
	public Object[] getChildren(Object parent) {
		return ((GraphInnerElement) parent).getElems().toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((GraphInnerElement) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return !((GraphInnerElement) element).getElems().isEmpty();
	}

	/** the tab's name; the subclasses name theirs */
	@Override
	public String getToolbarName() {
		return null;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public ImageDescriptor getToolbarImage() {
		return null;
	}

	@Override
	public NodeFilter getViewerFilter() {
		return null;
	}

	public void clean() {
		inputTree = null;
	}
}
