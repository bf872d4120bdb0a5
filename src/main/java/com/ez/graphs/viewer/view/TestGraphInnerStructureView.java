/*
 * Builds a view holding a filtered virtual tree, wiring in the name label provider and the lazy
 * TestCP. The order matters: the viewer is handed to the provider before the provider is set, and
 * fill runs before getInputTree, which would otherwise return null as input. SetData and Expand
 * listeners on the SWT tree log activity, and the SetData listener also grows a parent's item
 * count.
 */
package com.ez.graphs.viewer.view;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;

/**
 * View for Graph Inner Structure.
 *
 */
public class TestGraphInnerStructureView extends ViewPart {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
	"5737-B16\n" +
	"© Copyright IBM Corp. 2003, 2016.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /**
     * TreeViewer used to display the element's hierarchy.
     */
	public TreeViewer treeViewer = null;
	/**
	 * The label provider.
	 */
	protected GraphInnerLabelProvider labelProvider;
	/**
	 * The content provider.
	 */
	TestCP contProvider;

    @Override
	public void createPartControl(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		PatternFilter patternFilter = new PatternFilter();
		// With a leading wildcard, the filter text can match anywhere in a label, not only at its
		// start.
		patternFilter.setIncludeLeadingWildcard(true);
		// SWT.VIRTUAL is what makes the tree create items on demand and fire SWT.SetData, which
		// both the lazy provider and the listener below rely on.
		FilteredTree filter = new FilteredTree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL,
				patternFilter, true);
		filter.setInitialText("aaa");
		treeViewer = filter.getViewer();

		labelProvider = new GraphInnerLabelProvider();
		treeViewer.setLabelProvider(labelProvider);
		// Hash lookup maps elements to items through equals and hashCode, so element identity must
		// stay stable while the elements are shown.
		treeViewer.setUseHashlookup(true);
		
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		treeViewer.getControl().setLayoutData(layoutData);
		// The mouse-actions hook is null here, so TestCP's superclass receives no hook.
		contProvider=new TestCP(null);
		contProvider.setViewer(treeViewer);
		treeViewer.setContentProvider(contProvider);
		contProvider.fill();
		treeViewer.setInput(contProvider.getInputTree());
		 
		 // Counts, per parent item, how many children have been filled, and stores that count
		 // under the data key "count".
		 treeViewer.getTree().addListener(SWT.SetData, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem)event.item;
				int itemCount=item.getItemCount();
				System.out.println("SetData::"+item.getText()+", count1="+itemCount);
				TreeItem parent = item.getParentItem();
				if(parent!=null){
					int pCount=parent.getItemCount();
					System.out.println(pCount);
					 // A parent with no stored count starts at 0.
					 int c=0;
					 if(parent.getData("count")!=null)
						  c=(Integer) parent.getData("count");
					 // grow the parent once its items have been requested
					 if(c==9999)
						 parent.setItemCount(pCount+1000);
					 c++;
					 parent.setData("count", c);
				}
			}
		});
		 
		 // Only logs the expanded item and its current item count; it does not change the tree.
		 treeViewer.getTree().addListener(SWT.Expand, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					TreeItem item = (TreeItem)event.item;
					int itemCount=item.getItemCount();
					System.out.println("Expand::"+item.getText()+", count="+itemCount);
				}
			});
	}

	@Override
	public void setFocus() {
		// Focus is set only after createPartControl has run and while the control is still alive.
		if (treeViewer != null) {
			Control c = treeViewer.getControl();
			if (c != null && !c.isDisposed())
				c.setFocus();
		}
	}
}
