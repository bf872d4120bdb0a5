/*
 * Lazy tree content provider over DynamicResolutionInnerElem nodes. fill builds a root with one
 * child per resolution type, and each child gets 50000 leaves. The virtual viewer then asks for
 * child counts and for single elements by index. setViewer must come before those calls, because
 * both callbacks write to treeViewer.
 */
package com.ez.graphs.viewer.view;

import com.ez.graphs.viewer.odb.ui.DynamicCallContent;
import com.ez.graphs.viewer.odb.ui.DynamicResolutionInnerElem;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.gui.graphs.ContentProvider;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

public class TestCP extends ContentProvider implements ILazyTreeContentProvider{

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
	"5737-B16\n" +
	"© Copyright IBM Corp. 2003, 2016.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	
	private GraphInnerElement root = null;
	private TreeViewer treeViewer;
	/**
	 * Constructor.
	 * 
	 * @param hook
	 * 			  the handler for mouse actions action;
	 */
	public TestCP(MouseActionsHook hook){
		super(hook);
	}
	
	
	public Object getInputTree() {
		return root;
	}

	@Override
	public void updateElement(Object parent, int index) {
		DynamicResolutionInnerElem el=(DynamicResolutionInnerElem)parent;
		// Assumes the parent is a DynamicResolutionInnerElem and that index is below the size of
		// getElems; otherwise the cast or get throws.
		DynamicResolutionInnerElem child = (DynamicResolutionInnerElem)el.getElems().get(index);
		treeViewer.replace(parent, index, child);

		int count = child.getNoChildren();
		// Marks the expander without supplying a count; the count is asked for only once the node
		// is opened.
		treeViewer.setHasChildren(child, count>0);

	}


	@Override
	public void updateChildCount(Object element, int currentChildCount) {
		DynamicResolutionInnerElem child=(DynamicResolutionInnerElem)element;
		int count = child.getNoChildren();
		// Any count above 3 is reported as 10000. A type node holding 50000 leaves therefore shows
		// 10000 rows, so indexes past 9999 are not requested. A node with 2 children still reports
		// 2.
		if(count>3)
			count=10000;
		System.out.println("updateChildCount:: element="+child.getName()+ ", currentCount="+currentChildCount+", count="+count);
		 treeViewer.setChildCount(child, count);
		 
	}


	public void setViewer(TreeViewer treeViewer) {
		this.treeViewer=treeViewer;
	}


	public void fill() {
		// Each call replaces the previous root. The root is built with a null type.
		root=new DynamicResolutionInnerElem(null);
		for(DynamicCallContent.ResolutionType r:DynamicCallContent.ResolutionType.values()){
			// One selection object is created per type, and all 50000 leaves of that type share
			// it.
			TextSelectionInFile sel=new TextSelectionInFile("", "1", new Integer[]{1,1,2,2});
			DynamicResolutionInnerElem gie = new DynamicResolutionInnerElem(r);
			root.addElem(gie);
			for(int i=0;i<50000;i++)
			{
				DynamicResolutionInnerElem gieChild = new DynamicResolutionInnerElem(r, "P "+i, sel, null);
				if(gieChild!=null)
					gie.addElem(gieChild);
			}
		}
		
		
	}

    @Override
    public Object getParent(Object element) {
        return super.getParent(element);
    }

}
