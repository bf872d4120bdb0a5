/*
 * Builds and maintains a two-level tree for a viewer: the top level groups call-statement
 * resolutions by resolution type, and each child holds one resolution with its graph edges.
 * setInputTree stores the raw "resolutions" content and resets root, and getInputTree builds the
 * tree lazily through initialize. graphChanged reacts to "changedResolution" attribute changes on
 * edges. If the tree exists, it moves the affected element between type groups in place. Otherwise
 * it records old-to-new pairs in changed, which the next initialize applies and then clears.
 * Sorter orders elements by context and line, and LabelTooltipProvider shows element names with
 * the resolution path as tooltip.
 */
package com.ez.graphs.viewer.odb.ui;

import com.ez.graphs.viewer.odb.Activator;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.ui.DynamicCallContent.ResolutionType;
import com.ez.graphs.viewer.odb.utils.ResolutionUtils;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.gui.graphs.ContentProvider;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.NodeFilter;
import com.tomsawyer.drawing.complexity.events.TSComplexityChangeEvent;
import com.tomsawyer.drawing.events.TSDrawingChangeEvent;
import com.tomsawyer.graph.TSEdge;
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
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolutions (for call statements) inserts into graph
 *
 */
public class ResolutionsContentProvider extends ContentProvider implements TSEAnyChangeListener {
    /**
     * Used for trace output of tree edits in graphChanged and for messages when an event arrives
     * before the tree is built or when there is no change observer.
     */
    private static final Logger L = LoggerFactory.getLogger(ResolutionsContentProvider.class);

    /**
     * Root of the lazily built tree; null means getInputTree must rebuild it from inputTree. Its
     * children are always ResolutionElement groups, one per resolution type.
     */
    private GraphInnerElement root = null;
    /**
     * Returned by getViewerFilter; clean sets it to null.
     */
    private EdgesRefresher viewerFilter;
    private Sorter sorter = null;
    private LabelTooltipProvider lblProvider;

    /*
     * in case resolutions come before initialization
     * they will be keep here 
     */
    Map<Resolution, Resolution> changed = new HashMap<Resolution, Resolution>();

    /**
     * Constructor.
     */
    public ResolutionsContentProvider(ResolutionBasedMouseHook mouseActionsHook) {
        // The mouse hook is handed to the superclass; this class keeps no reference to it.
        super(mouseActionsHook);
        // The filter, sorter and label provider are each created once here and returned unchanged
        // by their getters.
        viewerFilter = new EdgesRefresher();
        sorter = new Sorter();
        lblProvider = new LabelTooltipProvider();
    }

    @SuppressWarnings("rawtypes")
    public void setInputTree(Map map) {
        // Only the "resolutions" key is read; a missing or null value clears both the input and
        // the tree.
        DynamicCallContent dynamicCallInvent = (DynamicCallContent) map.get("resolutions");
        if (dynamicCallInvent != null) {
            inputTree = dynamicCallInvent.getContent();
            // Drops the previous tree so the next getInputTree call rebuilds it from the new
            // content instead of returning stale groups.
            root = null; // for force initialization
        } else {
            inputTree = null;
            root = null;
        }
    }

    public Object getInputTree() {
        // The tree is built on the first call after new input; with no input this returns null,
        // and later calls return the same root until setInputTree or clean resets it.
        if (root == null && inputTree != null) {
            root = new GraphInnerElement();
            // inputTree is cast to the expected shape: resolution type to resolution to its edges.
            initialize(root, (Map<ResolutionType, Map<Resolution, List<TSEdge>>>) inputTree);
        }
        return root;
    }

    private void initialize(GraphInnerElement root, Map<ResolutionType, Map<Resolution, List<TSEdge>>> map) {
        // Collects resolutions whose pending replacement belongs to a different type group. It is
        // allocated only when pending changes exist, because without them newRes is always null
        // and nothing is put into it.
        Map<Resolution, List<TSEdge>> forChanges = (changed.isEmpty() ? null : new HashMap<Resolution, List<TSEdge>>());

        for (ResolutionType callType : map.keySet()) {
            ResolutionElement gie = new ResolutionElement(callType);
            root.addElem(gie);
            Map<Resolution, List<TSEdge>> tmp = map.get(callType);
            Set<Resolution> resrs = tmp.keySet();
            Resolution newRes;
            for (Resolution r : resrs) {
                ResolutionElement gieChild = null;
                // An exact key match in the pending changes is tried first.
                newRes = changed.get(r);
                if (newRes == null) {
                    // Fallback for pending keys that differ from r only in fields outside equals:
                    // the first key with the same type and equalNoValues match supplies the
                    // replacement.
                    for (Resolution rTmp : changed.keySet()) {
                        //check for changed contextPath or anything else not included in equals
                        if (rTmp.getType().equals(r.getType()) && rTmp.equalNoValues(r)) {
                            newRes = changed.get(rTmp);
                            break;
                        }
                    }
                }
                List<TSEdge> edgesLst = tmp.get(r);
                // The replacement's type decides placement. If it is the same as the current
                // group, the child is built with the new resolution in place. Otherwise it is
                // deferred until all groups exist. Example: a type A resolution whose pending
                // replacement is of type B has its edges put into forChanges and lands under the B
                // group in the second pass.
                if (newRes != null) {
                    ResolutionType newType = ResolutionUtils.getResType(newRes);
                    //check if must be moved
                    if (newType.equals(callType)) {
                        gieChild = new ResolutionElement(callType, newRes, edgesLst);
                        // Removes only the exact key r; an entry matched by equalNoValues stays
                        // until changed.clear below.
                        changed.remove(r);
                    } else {
                        forChanges.put(newRes, edgesLst);
                    }
                } else {
                    gieChild = new ResolutionElement(callType, r, edgesLst);
                }
                if (gieChild != null) {
                    gie.addElem(gieChild);
                }
            }
            // A group left with no children, for example because its only resolution moved to
            // another type, is removed from the root.
            if (gie.getElems().size() == 0) {
                root.getElems().remove(gie);
            } else {
                annotateName(gie);
            }
        }

        // Second pass: each moved resolution goes under the existing group of its new type, or a
        // newly created one. The group label is refreshed so its count includes the addition.
        if (forChanges != null && !forChanges.isEmpty()) {
            for (Resolution r : forChanges.keySet()) {
                ResolutionType callType = ResolutionUtils.getResType(r);
                ResolutionElement parent = getParentElem(callType);
                if (parent == null) {
                    parent = new ResolutionElement(callType);
                    root.addElem(parent);
                }
                ResolutionElement gieChild = new ResolutionElement(callType, r, forChanges.get(r));
                parent.addElem(gieChild);
                refreshName(parent);
            }
            forChanges.clear();
        }
        // Pending changes are consumed by this build; clearing them keeps a later rebuild from
        // applying them again.
        changed.clear();
    }

    /**
     * Looks for an already existing parent for a ResolutionElement
     */
    private ResolutionElement getParentElem(ResolutionType rType) {
        // A null type, as passed from graphChanged when the old resolution is null, yields null.
        // Otherwise the first root child with an equal type is returned; every child is cast to
        // ResolutionElement.
        if (rType != null) {
            for (GraphInnerElement el : root.getElems()) {
                if (((ResolutionElement) el).type.equals(rType)) {
                    return (ResolutionElement) el;
                }
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getToolbarName() {
        // Button tooltip text comes from the messages bundle.
        return Messages.getString(ResolutionsContentProvider.class, "toolbar.button.tooltip");
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDefault() {
        // This provider is not the default one.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public ImageDescriptor getToolbarImage() {
        return Activator.getImageDescriptor("icons/resolution.png");
    }

    /**
     * {@inheritDoc}
     */
    public NodeFilter getViewerFilter() {
        return viewerFilter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clean() {
        // Releases everything: each group is cleared, the root is emptied and dropped, and pending
        // changes are cleared. After this, viewerFilter and changed are null.
        viewerFilter = null;
        if (root != null) {
            for (GraphInnerElement child : root.getElems()) {
                ((ResolutionElement) child).clear();
            }
            root.getElems().clear(); // remove all children
            root = null;
        }
        if (changed != null) {
            changed.clear();
            changed = null;
        }
        super.clean();
    }

    /**
     * {@inheritDoc}
     */
    public void graphChanged(TSGraphChangeEvent event) {

        // Only the "changedResolution" attribute is handled; events with any other attribute name
        // are ignored.
        TSGraphChangeEventData data = (TSGraphChangeEventData)event.getData();
        //TODO probably a filter when there are more change attributes 
        String attributeName = data.getChangedAttributeName(); 
        if ("changedResolution".equals( attributeName ) ) {
            @SuppressWarnings({ "unchecked" })
            Pair<Resolution, Resolution> values = (Pair<Resolution, Resolution>) data.getChangedAttributeValue();
            if (values != null) {
                TSEdge edge = (TSEdge) event.getSource();
                Resolution oldRes = values.getFirst();
                Resolution newRes = values.getSecond();
                // With a built tree the change is applied directly; otherwise it is queued in
                // changed for initialize.
                if (root != null) {
                    ResolutionType oldType = oldRes != null ? ResolutionUtils.getResType(oldRes) : null;
                    ResolutionType newType = ResolutionUtils.getResType(newRes);
                    // Either group may be missing: a null old type gives no old group, and a new
                    // type with no group yet gets one created below.
                    ResolutionElement oldParent = getParentElem(oldType);
                    ResolutionElement newParent = getParentElem(newType);
    
                    List<TSEdge> edges = null;
                    if (oldParent != null) {
                        ResolutionElement el = null;
                        // The element for the old resolution is found by equalNoValues within the
                        // old group; the first match wins.
                        for (GraphInnerElement e : oldParent.getElems()) {
                            ResolutionElement elem = (ResolutionElement) e;
                            if (elem.res.equalNoValues(oldRes)) {
                                el = elem;
                                break;
                            }
                        }
                        if (el != null) {
                            boolean removeFromOld = oldParent.getElems().remove(el);
                            L.trace("remove old=" + removeFromOld);
                            // The moved element keeps the old element's full edge list, not just
                            // the edge that fired the event.
                            edges = el.edges;
                        }
                        //remove old parent if new one is different and had one child
                        if (oldParent.getElems().isEmpty() && newParent != oldParent) {
                            root.getElems().remove(oldParent);
                        } else if (newParent != oldParent) {
                            refreshName(oldParent);
                        }
                    }
                    // When no old element was found, the new element starts with only the edge
                    // that fired the event.
                    if (edges == null) {
                        edges = new ArrayList<TSEdge>();
                        edges.add(edge);
                    }
                    // The new child is built with the new type and resolution; its parent is
                    // created under the root if no group of that type exists.
                    ResolutionElement newChild = new ResolutionElement(newType, newRes, edges);
                    if (newParent == null) {
                        //parent needs to be created
                        newParent = new ResolutionElement(newType);
                        root.addElem(newParent);
                    }
                    boolean addNew = newParent.getElems().add(newChild);
                    L.trace("addNew=" + addNew);
                    // The new group's label count is updated after the add.
                    refreshName(newParent);
                    // Once the change is reflected in the tree, the attribute is removed from the
                    // edge.
                    edge.removeAttribute("changedResolution");
                    if (co != null) {
                        co.contentsChanged();
                    } else {
                        L.info("null changeObserver");
                    }
                } else {
                    L.debug("event came while provider was not initialized");
                    // Chains several changes made before the tree is built, keeping the first
                    // resolution as key and the latest as value. Example: A to B stores {A:B}. A
                    // later B to C finds key A, whose value equals B, and the map becomes {A:C}.
                    // initialize then replaces A with C directly.
                    if (changed.values().contains(oldRes)) {
                        //case when during initialization occurred 2 or more changes
                        //in the end we want to keep the oldest resolution and the newest
                        Resolution initRes = null;
                        for (Resolution r : changed.keySet()) {
                            if (changed.get(r).equals(oldRes)) {
                                initRes = r;
                                break;
                            }
                        }
                        // The key whose value equals oldRes gets the newest resolution as its
                        // value.
                        changed.put(initRes, newRes);
                    } else {
                        //this is the first change in initialization of the provider
                        changed.put(oldRes, newRes);
                    }
                }
            }
        }
    }

    /**
     * The label is the "element.text" message filled with the computed name and the child count;
     * for a group with 3 children the count argument is "3". It is skipped for a null element or
     * one without a child list.
     */
    private void refreshName(GraphInnerElement elem) {
        if (elem != null && elem.getElems() != null) {
            String name = ((ResolutionElement) elem).computeName();
            elem.setName(Messages.getString(ResolutionsContentProvider.class, "element.text", new String[] { name,
                    elem.getElems().size() + "" }));
        }
    }

    public ViewerSorter getSorter() {
        return sorter;
    }

    public StyledCellLabelProvider getLabelProvider() {
        return lblProvider;
    }

    /**
     * Filter use to filter resolution edges from graph 
     *
     */
    class EdgesRefresher extends NodeFilter {

        /**
         * Every element is accepted, so no edge or resolution is hidden.
         */
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            /*FIXME for the moment we leave this open, but next step is to populate
             * the list of edges and give the user the possibility to select/de-select
             * them from viewer
             */
            return true;
        }
    }

    /**
     * A sorter to order for call statement and context name(if available)
     */
    class Sorter extends ViewerSorter {

        /**
         * Substitutes for null labels so the comparator never receives null.
         */
        private static final String EMPTY_STRING = "";

        public int compare(Viewer viewer, Object e1, Object e2) {
            String name1, name2;

            // Without a ContentViewer there is no label provider to ask, so toString values are
            // compared.
            if (viewer == null || !(viewer instanceof ContentViewer)) {
                name1 = e1.toString();
                name2 = e2.toString();
            } else {
                IBaseLabelProvider prov = ((ContentViewer) viewer).getLabelProvider();
                if (prov instanceof ILabelProvider) {
                    // With an ILabelProvider, both elements are cast to ResolutionElement.
                    Resolution res1 = ((ResolutionElement) e1).res;
                    Resolution res2 = ((ResolutionElement) e2).res;
                    if (res1 != null && res2 != null) {
                        String contextName1 = res1.contextName != null ? res1.contextName : res1.contextPath;
                        String contextName2 = res2.contextName != null ? res2.contextName : res2.contextPath;
                        int ret = getComparator().compare(contextName1, contextName2);
                        if (ret == 0) {
                            ret = res1.line.compareTo(res2.line);
                        }
                        return ret;
                    } else {
                        ILabelProvider lprov = (ILabelProvider) prov;
                        name1 = lprov.getText(e1);
                        name2 = lprov.getText(e2);
                    }
                } else {
                    name1 = e1.toString();
                    name2 = e2.toString();
                }
            }

            // Null labels are treated as empty strings.
            if (name1 == null) {
                name1 = EMPTY_STRING;
            }
            if (name2 == null) {
                name2 = EMPTY_STRING;
            }
            return getComparator().compare(name1, name2);
        }
    }

    class LabelTooltipProvider extends StyledCellLabelProvider implements ILabelProvider {

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipText(java.lang.Object)
         */
        @Override
        public String getToolTipText(Object element) {
            // The tooltip is the resolution's path; elements that are not ResolutionElement, or
            // have no resolution, get null.
            String ret = null;
            if (element instanceof ResolutionElement) {
                Resolution res = ((ResolutionElement) element).getResolution();
                if (res != null) {
                    ret = res.path;
                }
            }
            return ret;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.CellLabelProvider#useNativeToolTip(java.lang.Object)
         */
        @Override
        public boolean useNativeToolTip(Object object) {
            // Tooltips are always shown with the platform's native tooltip.
            return true;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element) {
            // Only GraphInnerElement instances have text, namely their name, which may be null.
            if (element instanceof GraphInnerElement) {
                if (((GraphInnerElement) element).getName() == null) {
                    return null;
                }
                return ((GraphInnerElement) element).getName();
            }
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.StyledCellLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
         */
        @Override
        public void update(ViewerCell cell) {
            Object element = cell.getElement();
            // The text is set on the cell before the superclass update runs, so that update sees
            // the current label.
            cell.setText(getText(element));
            super.update(cell);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object element) {
            // No images are shown for any element.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void complexityChanged(TSComplexityChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void drawingChanged(TSDrawingChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void modeChanged(TSEModeChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void propertyChanged(TSEPropertyChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(TSESelectionChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void viewportChanged(TSEViewportChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void constraintChanged(TSConstraintChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void serviceInputChanged(TSServiceInputChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void preferenceChanged(TSPreferenceChangeEvent event) {
        //do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void anyChange(TSEvent event) {
        //do nothing
    }
}
