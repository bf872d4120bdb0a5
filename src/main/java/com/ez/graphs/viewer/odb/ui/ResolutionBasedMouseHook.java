/*
 * Supplies right-click menu items and attribute overrides for a graph of dynamic calls and their
 * resolutions. Edge menus and resolution-element menus both go through addAnalysisActions. That
 * method asks the graph model whether the statement counts as dynamic and builds an EZObjectType
 * input for the call (project, statement node, call context, statement type, file locations,
 * edge). When the workspace knows an analysis for that input, it adds an 'Add Resolution' action.
 * Element menus also get a go-to-source action. Both actions are cached in fields, reconfigured on
 * every menu build and released in dispose.
 */
package com.ez.graphs.viewer.odb.ui;

import com.ez.cobol.callgraph.MainframeMouseActionsHook;
import com.ez.cobol.callgraph.utils.Utils;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.utils.ResolutionUtils;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceDynamicCall;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.gui.graphs.AnnotatedGraphModel;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.StatementNode;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.mouseHook.WUMouseActionsHookAdapter;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZSourceMainframeNodeIdSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.Separator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide right click actions specific to resolution analysis.
 */
public class ResolutionBasedMouseHook extends MainframeMouseActionsHook {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n© Copyright Example Corp. 2003, 2017.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private static final Logger L = LoggerFactory
			.getLogger(ResolutionBasedMouseHook.class);

	/**
	 * Created lazily on the first applicable menu and shared by all later menus; its text, object
	 * type, analysis type and icon are overwritten each time a menu is built.
	 */
	WUMouseActionsHookAdapter.NodeAction editRes;
	/**
	 * Shared go-to-source action; makeGoToSourceAction refills its project and location options
	 * for every element menu.
	 */
	ResolutionAction openEditor;

	/**
	 * Constructor.
	 */
	public ResolutionBasedMouseHook(EZEntityID entityId) {
		super(entityId);
	}

	/**
	 * Override dynamic CALL's edges in order to add FILE attribute. Used by
	 * right click actions: 'Add Resolution' or 'Go To Source'.
	 */
	@Override
	public Object overrideTSMemberAttribute(TSGraphMember member,
			String attribute) {
		// For these three attributes the file locations matter, so the model computes FILE first
		// when it may be missing; the superclass then resolves the actual value.
		if (attribute.equals("HAS_PROPERTIES_IN_PROPVIEW")
				|| attribute.equals("FILE")
				|| attribute.equals("GOTOSOURCE")) {
			// && binds tighter than ||, so this reads as: the member has neither mainframe node
			// attribute, or it has no FILE.
			if (!member.hasAttribute("Node_Mainframe")
					&& !member.hasAttribute("Statement Node_Mainframe")
					|| !member.hasAttribute("FILE")) {
				((ResolutionBasedGraphModel) graphModel)
						.computeFileAttribute(member);
			}
		}
		return super.overrideTSMemberAttribute(member, attribute);
	}

	/**
	 * Add the next applicable analysis related to 'addResolution' on edges.
	 */
	@Override
	public List getRightClickContributions(TSEEdge tsEdge, Object contextData) {
		// Menu order is the superclass items, a separator, then the resolution analysis action if
		// one applies.
		List contextItems = new ArrayList();
		contextItems.addAll(super.getRightClickContributions(tsEdge,
				contextData));
		contextItems.add(new Separator());
		addAnalysisActions(tsEdge, null, contextItems, contextData);
		return contextItems;
	}

	/**
	 * Add the next applicable analysis related to 'addResolution' on
	 * resolution elements.
	 */
	public List getRightClickContributions(GraphInnerElement element) {
		Object selection = element.getSelection();
		// A null selection yields a null list, meaning no menu for this element.
		if (selection != null) {
			List contextItems = new ArrayList();
			// add openEditor
			openEditor = makeGoToSourceAction((ResolutionElement) element);
			contextItems.add(new ActionContributionItem(openEditor));
			contextItems.add(new Separator());
			addAnalysisActions(null, (ResolutionElement) element, contextItems,
					null);
			return contextItems;
		} else {
			return null;
		}
	}

	/**
	 * The callers shown pass either an edge or an element, never both. For an element, the edge is
	 * replaced by the element's first selected edge, and the file locations default to those
	 * matching the element's resolution.
	 */
	private void addAnalysisActions(TSEdge tsEdge, ResolutionElement elem,
			List contextItems, Object contextData) {
		EZObjectType applicableInputType = null;
		if (elem != null) {
			// The selection must be a non-empty List of edges; get(0) throws on an empty one.
			tsEdge = (TSEdge) ((List) elem.getSelection()).get(0);
		}
		if (((ResolutionBasedGraphModel) graphModel)
				.considerStmtAsDynamic(tsEdge)) {
			ProjectInfo pInfo = (ProjectInfo) tsEdge
					.getAttributeValue("ezproject");
			if (elem != null) {
				// Edge menus pass contextData through unchanged. For elements, a null contextData
				// becomes the set of locations whose path and line match the resolution.
				if (contextData == null) {
					contextData = getFileAttribute(elem);
				}
				applicableInputType = getOrCreateApplicableInputType(elem,
						contextData, pInfo);
			} else {
				if (tsEdge != null) {
					applicableInputType = getOrCreateApplicableInputType(
							(TSEEdge) tsEdge, contextData, pInfo);
				}
			}
			if (applicableInputType != null) { // can add extra action
				EZWorkspace wk = EZWorkspace.getInstance();
				List inputAnalysis = wk
						.getSpecificAnalysisType(applicableInputType);
				// Only the first analysis type found for the input is offered.
				if (inputAnalysis != null && !inputAnalysis.isEmpty()) {
					if (editRes == null) {
						// execute runs the analysis with the type and object stored on the action
						// by the setters below, inside an indeterminate monitor task (-1 total
						// work).
						editRes = new WUMouseActionsHookAdapter.NodeAction(this) {

							public void execute(IProgressMonitor monitor) {
								monitor.beginTask(
										Messages.getString(
												ResolutionBasedMouseHook.class,
												"execute.addResolution.analysis"),
										-1);
								ResolutionBasedMouseHook.this.executeAnalysis(analysisType, objType, node);
								monitor.done();
							}
						};
					}
					// Every field is reset because the same action object serves whichever edge or
					// element was last right-clicked.
					editRes.setText(Messages.getString(ResolutionBasedMouseHook.class,
							"addResolution.menu"));
					editRes.setObjType(applicableInputType);
					EZAnalysisType analysisType = (EZAnalysisType) inputAnalysis
							.get(0);
					editRes.setAnalysisType(analysisType);
					editRes.setImageDescriptor(analysisType
							.getIconDescriptor());
					contextItems.add(new ActionContributionItem(editRes));
				}
			}
		}
	}

	/**
	 * For edges, the input is cached on the edge's APPLICABLE_INPUT attribute. A new input is
	 * built when no cached one exists or when contextData is supplied, but only a build with null
	 * contextData is cached. Example: the first menu on an edge with null contextData builds and
	 * stores an input; the next one returns it unchanged.
	 */
	private EZObjectType getOrCreateApplicableInputType(TSEEdge tsEdge,
			Object contextData, ProjectInfo pInfo) {
		EZObjectType applicableInputType = (EZObjectType) tsEdge
				.getAttributeValue("APPLICABLE_INPUT");
		boolean resetProperties = applicableInputType == null
				|| contextData != null;
		if (resetProperties) { // make a new one
			applicableInputType = new EZSourceDynamicCall();
			if (contextData == null) {
				// cached on the edge for later calls
				tsEdge.setAttribute("APPLICABLE_INPUT",
						applicableInputType);
			}
			// The input's identity combines the project and the edge's statement node.
			EZEntityID entity = new EZEntityID();
			entity.addSegment(new EZSourceProjectIDSg(pInfo));
			StatementNode node = (StatementNode) tsEdge
					.getAttributeValue("Statement Node_Mainframe");
			EZSourceMainframeNodeIdSg sg = new EZSourceMainframeNodeIdSg(node);
			entity.addSegment(sg);
			applicableInputType.setEntID(entity);
			EZObjectType objType = getCallContext(tsEdge);
			applicableInputType.addProperty("call_context", objType);
			String stmtType = (String) tsEdge.getAttributeValue("STMT_TYPE");
			applicableInputType.addProperty("stmtTypeId", stmtType);

			applicableInputType.addProperty("contextSeq",
					Resolution.CONTEXT_SEQUENCE_DEFAULT_VALUE);

			// Supplied contextData replaces the edge's FILE attribute as the locations; it must be
			// a Set or the cast fails.
			Object callDefinitionLocations = tsEdge.getAttributeValue("FILE");
			if (contextData != null) {
				callDefinitionLocations = (Set) contextData;
			}
			applicableInputType.addProperty("file", callDefinitionLocations);
			applicableInputType.addProperty("edge", tsEdge);
		}
		return applicableInputType;
	}

	/**
	 * The edge's source node is the calling program; its applicable input from the model is tagged
	 * with that node's FILE locations.
	 */
	protected EZObjectType getCallContext(TSEEdge tsEdge) {
		TSNode ctxPrgNode = tsEdge.getSourceNode();
		EZObjectType objType = ((AnnotatedGraphModel) graphModel)
				.getApplicableInputType(ctxPrgNode);
		objType.addProperty("FILE", ctxPrgNode.getAttributeValue("FILE"));
		return objType;
	}

	/**
	 * For resolution elements the input is rebuilt on every call and never cached on the edge.
	 * Locations come from contextData, or else from the first edge's FILE attribute.
	 * ResolutionUtils builds the input from the resolution, project, program type and locations.
	 */
	private EZObjectType getOrCreateApplicableInputType(ResolutionElement res,
			Object contextData, ProjectInfo pInfo) {
		TSEdge tsEdge = (TSEdge) ((List) res.getSelection()).get(0);
		Set<TextSelectionInFile> locs = null;
		if (contextData != null) {
			locs = (Set<TextSelectionInFile>) contextData;
		} else {
			locs = (Set<TextSelectionInFile>) tsEdge
					.getAttributeValue("FILE");
		}

		// the type should be coherent for all locations
		EZObjectType objType = getCallContext((TSEEdge) tsEdge);
		EZSourceProgramIDSg prgSg = objType != null && objType.getEntID() != null ? (EZSourceProgramIDSg) objType
				.getEntID().getSegment(EZSourceProgramIDSg.class)
				: null;
		// The program type comes from the call context's program segment. Without that segment it
		// falls back to the first location, so locs must then be non-empty or iterator().next()
		// throws.
		String prgType = prgSg != null ? prgSg.getTypeId().toString()
				: locs.iterator().next().getPrgType();

		EZObjectType applicableInputType = ResolutionUtils.buildInputType(
				res.getResolution(), pInfo, prgType, locs);
		applicableInputType.addProperty("edge", tsEdge);
		return applicableInputType;
	}

	// returns the locations of the element's edges that match the resolution's path and line
	private Set<TextSelectionInFile> getFileAttribute(ResolutionElement element) {
		Set<TextSelectionInFile> ret = new HashSet<TextSelectionInFile>();
		List<TSEdge> edges = element.getEdges();
		for (TSEdge e : edges) {
			Collection<TextSelectionInFile> callDefinitionLocations = (Collection<TextSelectionInFile>) e
					.getAttributeValue("FILE");

			// FILE is computed on demand; an edge whose attribute is still null after that
			// contributes nothing.
			if (callDefinitionLocations == null) {
				((ResolutionBasedGraphModel) graphModel).computeFileAttribute(e);
				callDefinitionLocations = (Collection<TextSelectionInFile>) e
						.getAttributeValue("FILE");
			}
			if (callDefinitionLocations != null)
				for (TextSelectionInFile f : callDefinitionLocations) {
					if (element.getResolution().path.equals(f.getFileName())
							&& element.getResolution().line.equals(f.getBounds()[0]))
						ret.add(f);
				}
		}
		return ret;
	}

	private ResolutionAction makeGoToSourceAction(ResolutionElement element) {
		if (openEditor == null) {
			openEditor = new ResolutionAction();
		}

		openEditor.project = getInputProjectsName(element.getNode());
		openEditor.options = getFileAttribute(element);
		// The menu text is set only when exactly one location matches; otherwise a warning is
		// logged and the text stays as it was.
		if (openEditor.options.size() == 1) {
			openEditor.setText(Messages.getString(ResolutionBasedMouseHook.class,
					"editor.view.source"));
		} else {
			L.warn("many locations for an element?!");
		}

		return openEditor;
	}

	@Override
	public void dispose() {

		// The cached actions are disposed and cleared before the superclass releases its own
		// resources.
		if (editRes != null) {
			editRes.dispose();
			editRes = null;
		}

		if (openEditor != null) {
			openEditor.dispose();
			openEditor = null;
		}
		super.dispose();
	}

	/**
	 * Opens an editor on the stored locations within the stored project, under an indeterminate
	 * monitor task.
	 */
	class ResolutionAction extends WUMouseActionsHookAdapter.NodeAction {
		Set<TextSelectionInFile> options;
		String project;

		ResolutionAction() {
			super(ResolutionBasedMouseHook.this);
		}

		public void execute(IProgressMonitor monitor) {
			monitor.beginTask(Messages.getString(ResolutionBasedMouseHook.class,
					"goToSource.task.text"), -1);
			Utils.openEditor(options, project);
			monitor.done();
		}
	}

}
