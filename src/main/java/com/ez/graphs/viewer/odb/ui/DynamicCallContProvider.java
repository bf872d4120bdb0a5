/*
 * Builds a two-level tree for a tree viewer from a map of resolution type to graph edges: one
 * group element per resolution type, with one child element per source location recorded on each
 * edge. setInputTree stores the inventory and clears the cached root, and getInputTree rebuilds
 * the tree lazily on its next call. The entries map links each edge to the children built for it.
 * When an edge gets a "changedResolution" attribute, graphChanged uses that map to move the
 * location into the manually-resolved group and then asks the viewer to refresh.
 */
package com.ez.graphs.viewer.odb.ui;

import com.ez.graphs.viewer.odb.Activator;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.ui.DynamicCallContent.ResolutionType;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.gui.graphs.ContentProvider;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.NodeFilter;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;
import com.tomsawyer.drawing.complexity.events.TSComplexityChangeEvent;
import com.tomsawyer.drawing.events.TSDrawingChangeEvent;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graph.events.TSGraphChangeEvent;
import com.tomsawyer.graph.events.TSGraphChangeEventData;
import com.tomsawyer.graphicaldrawing.events.TSEAnyChangeListener;
import com.tomsawyer.graphicaldrawing.events.TSEModeChangeEvent;
import com.tomsawyer.graphicaldrawing.events.TSEPropertyChangeEvent;
import com.tomsawyer.graphicaldrawing.events.TSESelectionChangeEvent;
import com.tomsawyer.graphicaldrawing.events.TSEViewportChangeEvent;
import com.tomsawyer.service.events.TSConstraintChangeEvent;
import com.tomsawyer.service.events.TSServiceInputChangeEvent;
import com.tomsawyer.util.events.TSEvent;
import com.tomsawyer.util.events.TSPreferenceChangeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @deprecated 
 * This content provider created a content for old inventory of dynamic resolutions
 *
 */
@Deprecated
public class DynamicCallContProvider extends ContentProvider implements TSEAnyChangeListener {

	private static final Logger L = LoggerFactory.getLogger(DynamicCallContProvider.class);

	private static final int MAX_NO_OF_VISIBLE_CHILDREN = 5000;

	/**
	 * Returned by getViewerFilter; it accepts every element, so the viewer shows the whole tree.
	 */
	private EdgesRefresher viewerFilter;

	/**
	 * Index from each edge to the child elements made for it. It is replaced on every rebuild and
	 * is read and updated by graphChanged.
	 */
	private Map<TSGraphMember, List<DynamicResolutionInnerElem>> entries = new HashMap<TSGraphMember, List<DynamicResolutionInnerElem>>();
	/**
	 * Cached tree; null means the next getInputTree must rebuild it from inputTree.
	 */
	private GraphInnerElement root = null;
	private TreeViewer treeViewer;
	/**
	 * When true, getInputTree returns null; inputChanged always leaves it false.
	 */
	private boolean inputNull = false;


	public DynamicCallContProvider(MouseActionsHook mouseActionsHook) {
		super(mouseActionsHook);
		viewerFilter = new EdgesRefresher();
	}

	/**
	 * Both branches clear root so that the next getInputTree rebuilds from the new inventory, or
	 * returns null when the map has no entry under RESOLUTIONS_INVENTORY_KEY.
	 */
	public void setInputTree(Map content) {
		DynamicCallContent dynamicCallInvent = (DynamicCallContent) content.get(DynamicCallContent.RESOLUTIONS_INVENTORY_KEY);

		if (dynamicCallInvent != null) {
			inputTree = dynamicCallInvent.inventoryContent;
			root = null;
		} else {
			inputTree = null;
			root = null;
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public Object getInputTree() {
		if (inputNull) {
			return null;
		}
		// Builds only once per input. A fresh entries map keeps links to children of an earlier
		// tree from surviving the rebuild.
		if (root == null && inputTree != null) {
			entries = new HashMap<TSGraphMember, List<DynamicResolutionInnerElem>>();

			root = new GraphInnerElement();
			initialize(root, (Map<ResolutionType, Set<TSGraphMember>>) inputTree);
		}

		return root;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		L.trace("oldInput=" + (oldInput == null ? oldInput : ((GraphInnerElement) oldInput).getElems().size()));
		L.trace("newInput=" + (newInput == null ? newInput : ((GraphInnerElement) newInput).getElems().size()));

		if (newInput == null)
			inputNull = true;
		else
			inputNull = false;

		//the viewer filter shows all, so the input is never treated as null
		inputNull = false;
	}

	@SuppressWarnings("unchecked")
	private void initialize(GraphInnerElement root, Map<ResolutionType, Set<TSGraphMember>> map) {
		DynamicResolutionInnerElem gie;

		for (ResolutionType callType : map.keySet()) {
			// gie will be added as a child of root
			gie = new DynamicResolutionInnerElem(callType);
			root.addElem(gie);

			Set<TSGraphMember> edges = map.get(callType);
			for (TSGraphMember edge : edges) {
				Map<ResolutionType, List<TextSelectionInFile>> infos = (Map<ResolutionType, List<TextSelectionInFile>>) edge
						.getAttributeValue(DynamicCallContent.LOCATIONS_INVENTORY_KEY);
				if (infos == null || infos.isEmpty()) {
					continue;
				}

				List<DynamicResolutionInnerElem> tmp = entries.get(edge);
				if (tmp == null) {
					tmp = new ArrayList<DynamicResolutionInnerElem>();
					entries.put(edge, tmp);
				}
				// Each member in the inventory must be an edge, since the cast here fails
				// otherwise.
				TSNode ctxPrgNode = ((TSEdge) edge).getSourceNode();

				// The edge's location map must hold a list for callType, because a missing list
				// makes the loop below throw NullPointerException.
				List<TextSelectionInFile> cLocs = infos.get(callType);
				for (TextSelectionInFile loc : cLocs) {
					// Runs exactly once, so each location gives one child whose program name is
					// the node name with 0 appended, for example "PRGA" becomes "PRGA0".
					for (int i = 0; i < 1; i++) {
						DynamicResolutionInnerElem gieChild = new DynamicResolutionInnerElem(callType, (String) ctxPrgNode.getName()
								+ i, loc, edge);

						if (gieChild != null) {
							gie.addElem(gieChild);
						}
						tmp.add(gieChild);
					}
				}
			}
			//nothing under gie. avoid this from being sent to the viewer
			if (gie.getElems().size() == 0) {
				// A group is added before its edges are scanned, so one that got no children is
				// taken out again. Only types with at least one location reach the viewer.
				root.getElems().remove(gie);
			} else {
				annotateName(gie);
			}
		}
	}



	@Override
	public String getToolbarName() {
		return Messages.getString(DynamicCallContProvider.class, "toolbar.button.tooltip");
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public ImageDescriptor getToolbarImage() {
		return Activator.getImageDescriptor("icons/resolution.png");
	}

	@Override
	public NodeFilter getViewerFilter() {
		return viewerFilter;
	}


	@Override
	public void graphChanged(TSGraphChangeEvent event) {
		// Assumes the event source is an edge. Only the "changedResolution" attribute with a
		// non-null location is acted on, and only for edges that have an entries record.
		TSEdge edge = (TSEdge) event.getSource();
		TSGraphChangeEventData data = (TSGraphChangeEventData) event.getData();

		String attributeName = data.getChangedAttributeName();
		if ("changedResolution".equals(attributeName)) {
			TextSelectionInFile location = (TextSelectionInFile) data.getChangedAttributeValue();
			if (location != null) {
				List<DynamicResolutionInnerElem> elems = entries.get(edge);
				if (elems != null) {
					// toRem keeps the last matching non-manual child. It is removed from elems
					// after the loop, because removing inside the for-each would throw
					// ConcurrentModificationException.
					DynamicResolutionInnerElem toRem = null;
					boolean shouldAdd = true;
					for (DynamicResolutionInnerElem elem : elems) {
						DynamicResolutionInnerElem parent = (DynamicResolutionInnerElem) elem.getParent();
						if (!ResolutionType.MANUALLY_RESOLVED.equals(elem.getResolutionType())) {
							if (elem.loc.equals(location)) {
								//take it from the parent
								parent.getElems().remove(elem);
								toRem = elem;
								// A group left with no children is detached from root so that
								// empty headers are not shown.
								if (parent.getElems().isEmpty()) {
									parent.getParent().getElems().remove(parent);
								}
							}
						} else {
							// A manual child with this location already exists, so no duplicate is
							// added.
							if (elem.loc.equals(location)) {
								shouldAdd = false;
							}
						}
					}
					if (toRem != null) {
						elems.remove(toRem);
					}
					if (shouldAdd) {
						GraphInnerElement manuallyResrs = getParent4Manually();
						TSNode ctxPrgNode = edge.getSourceNode();
						// Prefers the program name attribute and falls back to the node name.
						String prgName = (String) ctxPrgNode.getAttributeValue(DynamicCallContent.PROGRAM_NAME_KEY);
						if (prgName == null) {
							prgName = (String) ctxPrgNode.getName();
						}
						DynamicResolutionInnerElem gieChild = new DynamicResolutionInnerElem(ResolutionType.MANUALLY_RESOLVED,
								prgName, location, edge);
						manuallyResrs.addElem(gieChild);
						elems.add(gieChild);
					}
				}

				// The attribute is removed once handled, so the same change is not processed
				// again. A null location leaves it in place.
				edge.removeAttribute("changedResolution");
				co.contentsChanged();
			}
		}

	}

	/**
	 * Finds the manually-resolved group among root's children, or creates and appends one. root
	 * must already be built, and every child of root must be a DynamicResolutionInnerElem.
	 */
	private GraphInnerElement getParent4Manually() {
		GraphInnerElement ret = null;
		for (GraphInnerElement c : root.getElems()) {
			if (ResolutionType.MANUALLY_RESOLVED.equals(((DynamicResolutionInnerElem) c).type)) {
				ret = c;
				break;
			}
		}
		if (ret == null) {
			ret = new DynamicResolutionInnerElem(ResolutionType.MANUALLY_RESOLVED);
			root.addElem(ret);
		}
		return ret;
	}


	@Override
	public void dispose() {
		// don't need to do anything here

	}

	@Override
	public void complexityChanged(TSComplexityChangeEvent event) {

	}

	@Override
	public void drawingChanged(TSDrawingChangeEvent event) {

	}

	@Override
	public void modeChanged(TSEModeChangeEvent event) {

	}

	@Override
	public void selectionChanged(TSESelectionChangeEvent event) {

	}

	@Override
	public void viewportChanged(TSEViewportChangeEvent event) {

	}

	@Override
	public void constraintChanged(TSConstraintChangeEvent event) {

	}

	@Override
	public void serviceInputChanged(TSServiceInputChangeEvent event) {

	}

	@Override
	public void preferenceChanged(TSPreferenceChangeEvent event) {

	}

	@Override
	public void anyChange(TSEvent event) {

	}

	@Override
	public void propertyChanged(TSEPropertyChangeEvent event) {

	}


	/**
	 * Selects every element, so nothing in the tree is hidden.
	 */
	class EdgesRefresher extends NodeFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {

			return true;
		}
	}

}
