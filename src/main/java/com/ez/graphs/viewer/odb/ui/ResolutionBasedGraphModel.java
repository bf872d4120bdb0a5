/*
 * Turns graph-database proxy vertices into drawing nodes, and after the graph is loaded, links
 * dynamic call edges to their stored resolutions. getOrCreateTSNode looks up or creates each node
 * through a key map kept on the graph. It styles the node, adds its type to the legend and files
 * it in the inventory maps through putEntriesInGISV. initGraph must run first: it builds a fresh
 * graph, clears the legend sets and turns graph events off. postLoadGraph then runs
 * addMainframeResolutionsInfo, which groups dynamic edges by resolution type and turns events back
 * on, and afterwards findAnnotations. File, properties and input-type attributes are computed
 * lazily on first request and cached on the node or edge; subclasses supply the database through
 * getOrientDbg.
 */
package com.ez.graphs.viewer.odb.ui;

import com.ez.cobol.callgraph.CallgraphEdgeLegendInfo;
import com.ez.cobol.callgraph.nodes.IMSDBNode;
import com.ez.cobol.callgraph.nodes.IMSDBSegmentNode;
import com.ez.cobol.callgraph.utils.TSGraphUtils;
import com.ez.graphs.viewer.odb.Activator;
import com.ez.graphs.viewer.odb.analysis.collectors.TransactionInput;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.utils.ResolutionUtils;
import com.ez.graphs.viewer.odb.utils.Utils;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.utils.LogUtil;
import com.ez.mainframe.data.utils.IMSDBAccessType;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.gui.graphs.AnnotatedGraphModel;
import com.ez.mainframe.gui.properties.GenericProgramRelatedNode;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.StatementNode;
import com.ez.mainframe.override.resolutions.ResolutionException;
import com.ez.mainframe.override.resolutions.ResolutionsProxy;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.model.IGraphEdgeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base for call-graph models. A subclass must provide the graph database, both the
 * current one and one per project name, so that stored vertex ids on nodes and edges can be
 * resolved back to vertices.
 */
public abstract class ResolutionBasedGraphModel extends AnnotatedGraphModel {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n\u00a9 Copyright Acme Corp. 2003, 2020.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
	private static final Logger L = LoggerFactory.getLogger(ResolutionBasedGraphModel.class);

	/**
	 * Graph attribute holding a map from program vertex id to its drawing node.
	 * computePrgVForProxyV fills it only when the map is already present on the graph.
	 */
	public static final String PRG_NODES_MAP_KEY = "PROGRAM_TS_NODES";

	/**
	 * Graph attribute holding the key-to-node map that getOrCreateTSNode reads and writes. It must
	 * be set on the graph before any node is requested, because the lookup uses it directly.
	 */
	public static final String ALL_TS_NODES_MAP = "TS nodes per project";
	/**
	 * When the graph manager has this attribute, putEntriesInGISV files nodes into its nested map
	 * instead of into outForGISV.
	 */
	protected static final String UE_INVENTORY_MAP_ATTRIBUTE = "ue inventory";

	/**
	 * Set on every dynamic edge in prepareResolutions so that later consumers of the edge know its
	 * project.
	 */
	public static final String EZPROJECT_KEY = "ezproject";
	/**
	 * Nodes that have no vertex carry their display name and type under these two keys;
	 * computeFileAttribute builds their properties object from them.
	 */
	public static final String EXT_RES_NAME = "ext_resource name";
	public static final String EXT_RES_TYPE = "ext_resource type";

	/**
	 * A node carrying this attribute uses its value as its inventory category; if the node also
	 * has the parent key, the category is nested under API_TS_INVENTORY_LBL.
	 */
	protected static final String API_TS_INVENTORY_KEY = "API_CG";
	protected static final String API_HAS_PARENT_KEY = "API_CG_parent";
	protected static final String API_TS_INVENTORY_LBL = Messages.getString(ResolutionBasedGraphModel.class, "api.ts.category");
	protected static final String NOT_REACHABLE_APITARGETS_INVENTORY_LBL = Messages.getString(ResolutionBasedGraphModel.class, "apitarget.notreachable.category");

	/**
	 * Vertex property whose value is prefixed to a logical file name by addPhysicalNameToFile.
	 */
	public static final String FILE_PHYSICAL_NAME_PROPERTY = "physicalName";

	/**
	 * Listener for resolution changes. It is registered in initGraph only if it was set before
	 * that call, and it is removed in dispose.
	 */
	protected ResolutionsContentProvider dynCP;

	/**
	 * Project used for styling new nodes and for resolutions on a single-project graph;
	 * createApplicableInputType overwrites it with the project of the node being queried.
	 */
	protected ProjectInfo ezsourcePrj = null;

	/**
	 * Nodes without a backing vertex, keyed by name followed by vertex class. initGraph clears it
	 * and dispose sets it to null.
	 */
	protected Map<String, TSENode> extMap = new HashMap<String, TSENode>();

	/**
	 * Set once any program proxy turns out to have no ProxyFor target and is not a Program itself.
	 */
	protected boolean no_path_legend_entry = false;

	/**
	 * When true, getOrCreateTSNode also tries a key built from project name and resource identity
	 * before it creates a new node.
	 */
	protected boolean isSrvCross = false;

	public void setDynCP(ResolutionsContentProvider dynCP) {
		this.dynCP = dynCP;
	}

	protected abstract OrientExtendedGraph getOrientDbg();

	protected abstract OrientExtendedGraph getOrientDbg(String prjName);

	protected void initGraph() {

		if (!TSESVGImage.isBatikInitialized()) {
			TSESVGImage.initBatik();
		}

		graph = (TSEGraph) ((AnalysisGraphManager) graphManager).addGraph();
		if (outForGISV != null) {
			outForGISV.clear();
		}

		// Events stay off while the graph is built. Only addMainframeResolutionsInfo turns them
		// back on, so postLoadGraph must run after loading.
		graphManager.getEventManager().setFireEvents(false);

		// this is a listener that listens to the resolution changes
		if (dynCP != null) {
			// add change listeners here
			graphManager.getEventManager().addGraphChangeListener(graphManager, dynCP, 524288L);
		}

		// The legend sets are cleared in place and published again on the manager, so readers of
		// those attributes see the same instances the model keeps filling.
		extMap.clear();
		nodeTypesSetForLegend.clear();
		graphManager.setAttribute("node types set for legend", nodeTypesSetForLegend);
		edgeTypesSetForLegend.clear();
		graphManager.setAttribute("edge types set for legend", edgeTypesSetForLegend);
		restrictionTypesSetForLegend.clear();
		graphManager.setAttribute("restriction types set for legend", restrictionTypesSetForLegend);
	}

	/**
	 * Same lookup as the four-argument form, on the graph created by initGraph.
	 */
	protected TSENode getOrCreateTSNode(final Vertex proxyV, final String fileName, final boolean isPrg) {
		return getOrCreateTSNode(graph, proxyV, fileName, isPrg);
	}

	// get a flat graph ! (all ts nodes )
	protected TSENode getOrCreateTSNode(final TSEGraph gr, final Vertex proxyV, final String fileName, final boolean isPrg) {

		String name = null;
		final String rid = proxyV.getId().toString();

		final Iterator<Vertex> prgVertexIter = proxyV.getVertices(Direction.OUT, "ProxyFor").iterator();
		// A program proxy is keyed by the id of its ProxyFor target, so two proxies pointing at
		// the same program vertex share one node; any other vertex is keyed by its own id.
		// Example: proxies #12:1 and #12:2 both pointing at #9:4 with isPrg true both use key
		// "#9:4".
		String key = isPrg && prgVertexIter.hasNext() ? prgVertexIter.next().getId().toString() : rid;
		// A given file name is both label and key, so every request for the same file returns one
		// node, whatever vertex it came from.
		if (fileName != null) {
			name = fileName;
			key = fileName;
		} else {
			name = Utils.getTSNodeName(proxyV);
		}

		@SuppressWarnings("unchecked")
		final Map<String/* key */, TSENode/* node */> tsNodes = (Map<String, TSENode>) gr.getAttributeValue(ALL_TS_NODES_MAP);

		TSENode node = tsNodes.get(key);
		// Cross-project fallback: it builds a key from the project name plus either the vertex sid
		// and type or the transaction name and transaction type constant. On a hit, the node is
		// also stored under the local key so the next lookup finds it at once. The project id
		// attribute must be on the graph whenever this flag is set.
		if (isSrvCross && node == null) {
			final EZSourceProjectIDSg prjIdSg = (EZSourceProjectIDSg) gr.getAttributeValue("MAINFRAME_PROJECT_ID_SG");
			String keyFromCross = null;
			if (isPrg) {
				final Integer resId = (Integer) proxyV.getProperty("sid");
				final Integer resTypeID = (Integer) proxyV.getProperty("type");
				keyFromCross = TSGraphUtils.getKey(prjIdSg.getProjectName(), String.valueOf(resId), String.valueOf(resTypeID));

			} else if ("TranProxy".equals(proxyV.getProperty("@class"))) {
				keyFromCross = TSGraphUtils.getKey(prjIdSg.getProjectName(), (String) proxyV.getProperty("name"), String.valueOf(TransactionInput.TRANSACTION_TYPE));
			} else if ("IMSTransactionProxy".equals(proxyV.getProperty("@class"))) {
				keyFromCross = TSGraphUtils.getKey(prjIdSg.getProjectName(), (String) proxyV.getProperty("name"), String.valueOf(TransactionInput.IMS_TRANSACTION_TYPE));
			}
			if (keyFromCross != null) {
				node = tsNodes.get(keyFromCross);
				if (node != null) {
					tsNodes.put(key, node);
				}
			}
		}

		if (node == null) {
			node = (TSENode) gr.addNode();
			final String vertexClass = (String) proxyV.getProperty("@class");
			if (isPrg) {
				node.setAttribute("prg type id", proxyV.getProperty("type"));
			}
			if (vertexClass.equals("IMSSegment")) {
				// A segment counts as logical when it has at least one outgoing IMSSSource edge.
				// The attribute is set only in that case, so a missing attribute means physical.
				final boolean isLogical = ((OrientVertex) proxyV).countEdges(Direction.OUT, "IMSSSource") > 0;
				if (isLogical) {
					node.setAttribute("imsdb logical segment", isLogical);
				}
			}
			// Styling also adds the node type to the legend set. When no legend info comes back,
			// the label falls back to the plain label for the vertex class.
			final IGraphNodeLegendInfo info = Utils.setResourceUIStyle(node, vertexClass, nodeTypesSetForLegend, false, ezsourcePrj);
			final String lbl = info != null ? info.getLegendLabel() : Utils.getNodeLabel(vertexClass, false);
			node.setAttribute("TS MEMBER TYPE", lbl);
			node.setAttribute("VERTEX_CLASS", vertexClass);

			// For programs, VERTEX_ID and VERTEX_CLASS are taken from the ProxyFor target. The
			// proxy's own id is used only when no target was found.
			if (isPrg) {
				node.setAttribute("prg type id", proxyV.getProperty("type"));
				computePrgVForProxyV(proxyV, node);
				if (node.getAttributeValue("VERTEX_ID") == null) {
					// just to be sure the attribute exists
					node.setAttribute("VERTEX_ID", rid); // is proxy v id
				}
			} else {
				node.setAttribute("VERTEX_ID", rid);// could be of a api/dbcall/fi node
				if (fileName != null) {
					node.setAttribute("nameForProperties", fileName);
				}
			}

			// Must follow the styling call, since setNodeUI reads the image and colour attributes
			// that styling sets.
			setNodeUI(node);
			node.setName(name);
			// Registered under the chosen key before inventory filing, so a later request with the
			// same key returns this node instead of a duplicate.
			tsNodes.put(key, node);

			putEntriesInGISV(graphManager, lbl, node);

			// tooltip and properties viewer
			node.setTooltipText(lbl.concat(": ").concat(name));
			node.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", true);
			node.setAttribute("is cobol node", Boolean.TRUE);
		}
		return node;
	}

	protected boolean isAnnCandidate(final TSENode node) {
		// Returns true only for the classes Program and JCLJob. For program nodes this is the
		// class of the ProxyFor target, since computePrgVForProxyV overwrote it.
		final String vClass = (String) node.getAttributeValue("VERTEX_CLASS");
		if (!"Program".equals(vClass) && !"JCLJob".equals(vClass)) {
			return false;
		}
		return true;
	}

	public void setNodeUI(final TSENode node) {
		// The SVG style is used only when uiStyle is 2 and an image exists; text is then black.
		// Otherwise the text takes the border colour, and stays unchanged when no Color is set.
		final TSESVGImage img = (TSESVGImage) node.getAttributeValue("uiImage");
		if (uiStyle == 2 && img != null) {
			node.setAttribute("uiStyle", "svg");
			node.setAttribute("Text_Color", TSEColor.black);
		} else {
			node.setAttribute("uiStyle", "!svg");
			// set text color the same with border color
			final TSEColor color = (TSEColor) node.getAttributeValue("Color");
			if (color != null) {
				node.setAttribute("Text_Color", color);
			}
		}
	}

	protected void putEntriesInGISV(final TSEGraphManager gmanager, final String inventoryCategory, final TSENode tsNode) {
		// Defaults to the model's flat inventory map. With the manager's inventory attribute,
		// nodes go to ueOutForGISV[category][label], or, with the parent key, to ueOutForGISV[API
		// label][category][label]. At each level a missing map is created. Sets keep a node that
		// is filed twice from being listed twice.
		Map<Object, Set<TSENode>> currentOutForGISV = outForGISV;
		if (gmanager != null && gmanager.hasAttribute(UE_INVENTORY_MAP_ATTRIBUTE)) {
			@SuppressWarnings("unchecked")
			final Map<Object, Object> ueOutForGISV = (Map<Object, Object>) gmanager.getAttributeValue(UE_INVENTORY_MAP_ATTRIBUTE);
			// Without the API key, the category is the node that owns the child graph holding
			// tsNode, so nodes are grouped under their expanding parent.
			final Object cat = tsNode.hasAttribute(API_TS_INVENTORY_KEY) ? tsNode.getAttributeValue(API_TS_INVENTORY_KEY) : (TSENode) tsNode.getOwnerGraph().getParent();
			final boolean hasParent = tsNode.hasAttribute(API_HAS_PARENT_KEY);
			Map<Object, Set<TSENode>> out = null;
			Object category = null;
			if (hasParent) {
				final String parentCat = API_TS_INVENTORY_LBL;
				@SuppressWarnings("unchecked")
				Map<Object, Map<Object, Set<TSENode>>> catMap = (Map) ueOutForGISV.get(parentCat);
				if (catMap == null) {
					catMap = new HashMap<Object, Map<Object, Set<TSENode>>>();
					ueOutForGISV.put(parentCat, catMap);
				}
				out = catMap.get(cat);
				if (out == null) {
					out = new HashMap<Object, Set<TSENode>>();
					catMap.put(cat, out);
				}

				category = cat;

			} else {
				out = (Map<Object, Set<TSENode>>) ueOutForGISV.get(cat);
				category = cat;
			}
			// Needed for the flat branch only; in the nested branch out has already been created.
			if (out == null) {
				out = new HashMap<Object, Set<TSENode>>();
				ueOutForGISV.put(category, out);
			}
			currentOutForGISV = out;
		}
		Set<TSENode> nodes = currentOutForGISV.get(inventoryCategory);
		if (nodes == null) {
			nodes = new HashSet<TSENode>();
			currentOutForGISV.put(inventoryCategory, nodes);
		}
		nodes.add(tsNode);
	}

	private void computePrgVForProxyV(final Vertex proxyVertex, final TSENode node) {
		// Follows only the first ProxyFor edge. When there is one, the node takes that program's
		// id and class, is recorded in the program map if present, and is marked as a program
		// occurrence.
		final Iterator<Vertex> prgVertexIt = proxyVertex.getVertices(Direction.OUT, "ProxyFor").iterator();
		if (prgVertexIt.hasNext()) {
			final Vertex prgVertex = prgVertexIt.next();
			final String prgRid = prgVertex.getId().toString();
			node.setAttribute("VERTEX_ID", prgRid);
			node.setAttribute("VERTEX_CLASS", prgVertex.getProperty("@class"));

			@SuppressWarnings("unchecked")
			final Map<String, TSENode> prgRIDs = (Map<String, TSENode>) graph.getAttributeValue(PRG_NODES_MAP_KEY);
			if (prgRIDs != null) {
				prgRIDs.put(prgRid, node);
			}

			node.setAttribute("program occur", Boolean.TRUE);
		} else {
			// With no target, the node is a program occurrence only if the proxy itself is a
			// Program. Otherwise it is marked false and the no-path legend flag is raised.
			if ("Program".equals(proxyVertex.getProperty("@class"))) {
				node.setAttribute("program occur", Boolean.TRUE);
			} else {
				node.setAttribute("program occur", Boolean.FALSE);
				no_path_legend_entry = true;
			}
			Utils.setPropertiesViewerForNodes(node, node.getText(), false);

		}

	}

	public void postLoadGraph(final SubMonitor monitor) {

		// Resolutions are prepared first; that step also turns graph events back on before
		// annotations are searched.
		long time = System.currentTimeMillis();
		addMainframeResolutionsInfo(monitor.newChild(100));
		L.debug("addMainframeResolutionsInfo in {} ms", System.currentTimeMillis() - time);

		time = System.currentTimeMillis();
		findAnnotations(monitor);
		L.debug("findAnnotations in {} ms", System.currentTimeMillis() - time);

	}

	public boolean considerStmtAsDynamic(final TSEdge edge) {
		// A missing statement type is never dynamic. Only the seven statement type codes listed
		// below count.
		final String stmtType = (String) edge.getAttributeValue("STMT_TYPE");
		if (stmtType == null) {
			return false;
		}
		if (!stmtType.equals("390") && !stmtType.equals("391") && !stmtType.equals("392") && !stmtType.equals("814")
				&& !stmtType.equals("816") && !stmtType.equals("818") && !stmtType.equals("752")) {
			return false;
		}

		return true;
	}

	@Override
	public EZObjectType getApplicableInputType(final TSNode gNode) {
		// The result is cached in APPLICABLE_INPUT, so the vertex lookup runs once per node. A
		// null result is not cached and is tried again on the next call.
		EZObjectType objType = (EZObjectType) gNode.getAttributeValue("APPLICABLE_INPUT");
		if (objType == null) {
			objType = createApplicableInputType(gNode);
			if (objType == null) {
				return null;
			}

			@SuppressWarnings("unchecked")
			final Set<TextSelectionInFile> locs = (Set<TextSelectionInFile>) gNode.getAttributeValue("FILE");
			if (locs != null && !locs.isEmpty()) {
				// program_path is taken from whichever location the set iterator yields first.
				objType.addProperty("program_path", locs.iterator().next().getFileName());
			}
			gNode.setAttribute("APPLICABLE_INPUT", objType);
		}
		final Object path = objType.getProperty("program_path");
		// Fills program_path on a cached input whose FILE attribute was computed after the input
		// was made.
		if (path == null) {
			@SuppressWarnings("unchecked")
			final Set<TextSelectionInFile> locs = (Set<TextSelectionInFile>) gNode.getAttributeValue("FILE");
			if (locs != null && !locs.isEmpty()) {
				objType.addProperty("program_path", locs.iterator().next().getFileName());
			}
		}
		return objType;
	}

	protected EZObjectType createApplicableInputType(final TSNode gNode) {
		EZObjectType objType = null;
		final String vRid = (String) gNode.getAttributeValue("VERTEX_ID");
		// Uses the project of the node's own graph, falling back to the main display graph. The
		// project must be found whenever the node has a vertex id, as it is used directly below.
		EZSourceProjectIDSg sg = (EZSourceProjectIDSg) gNode.getOwnerGraph().getAttributeValue("MAINFRAME_PROJECT_ID_SG");
		// fall back to the main display graph
		if (sg == null) {
			sg = (EZSourceProjectIDSg) graphManager.getMainDisplayGraph().getAttributeValue("MAINFRAME_PROJECT_ID_SG");
		}
		if (vRid != null) {
			// Side effect: the model's current project becomes this node's project.
			ezsourcePrj = sg.getProjectInfo();

			final Vertex vertex = getOrientDbg(sg.getProjectName()).getVertex(vRid);
			// Without a vertex id or a stored vertex, objType stays null and the caller gets null.
			if (vertex != null) {
				objType = Utils.getResourceType(vertex, ezsourcePrj, false);
				if (gNode.hasAttribute("logical file attribute")) {
					objType.addProperty("logical file attribute", gNode.getAttributeValue("logical file attribute"));
				}

			}
		}

		// The project name is recorded once and never overwritten.
		if (!gNode.hasAttribute("mainframe project name") && ezsourcePrj != null) {
			gNode.setAttribute("mainframe project name", ezsourcePrj.getName());
		}
		return objType;
	}

	public Object computeFileAttribute(final TSGraphMember tsmember) {
		// Returns TRUE when source locations were attached and FALSE when no project is found. It
		// returns null when nothing was attached, for example on the name-only and external-node
		// paths.
		Object compute = null;

		// the tsmember can be a node or edge
		@SuppressWarnings("unchecked")
		final List<Object> orids = (List<Object>) tsmember.getAttributeValue("VERTEX_ID_LIST");
		// The project is looked up on the owner graph first, then on the member itself.
		EZSourceProjectIDSg sg = (EZSourceProjectIDSg) tsmember.getOwnerGraph().getAttributeValue("MAINFRAME_PROJECT_ID_SG");
		if (sg == null) {
			sg = (EZSourceProjectIDSg) tsmember.getAttributeValue("MAINFRAME_PROJECT_ID_SG");
		}
		if (sg == null) {
			compute = false;
			return compute;
		}
		// Members that stand for several vertices get one FILE set holding the source location of
		// each listed id.
		if (orids != null) {
			final Set<TextSelectionInFile> tsfSet = new HashSet<TextSelectionInFile>();
			for (final Object orid : orids) {
				final TextSelectionInFile tsf = computeSourceInfoForRID(sg.getProjectName(), orid);
				tsfSet.add(tsf);
			}

			com.ez.cobol.callgraph.utils.Utils.setFileAttribute(tsmember, tsfSet);

			compute = true;
			return compute;
		} else if (tsmember.hasAttribute("VERTEX_ID")) {
			final String vertexId = tsmember.getAttributeValue("VERTEX_ID").toString();
			String pathOrName = tsmember.getText();
			boolean isPath = false;

			// Nodes created from a file name use that name directly, with no vertex lookup, and
			// isPath stays false.
			final String fileName = (String) tsmember.getAttributeValue("nameForProperties");
			if (fileName == null) {
				final Vertex v = getOrientDbg(sg.getProjectName()).getVertex(vertexId);

				final TextSelectionInFile tsf = Utils.computeSourceInfoForVertex(v);
				if (tsf != null) {
					com.ez.cobol.callgraph.utils.Utils.setFileAttribute(tsmember, tsf);
					pathOrName = tsf.getFileName();
					compute = true;
					isPath = true;
				}

			} else {
				pathOrName = fileName;
			}
			final String cls = (String) tsmember.getAttributeValue("VERTEX_CLASS");
			// Only nodes get a properties object; edges get just the FILE attribute.
			if ("node".equals(tsmember.getTypeObjectKey())) {
				if (!"IMSSegment".equals(cls) && !"IMSSegmentProxy".equals(cls)) {
					if ("IMSMODProxy".equals(cls)) {
						final Vertex v = getOrientDbg(sg.getProjectName()).getVertex(vertexId);
						final Integer type = (Integer) v.getProperty("type");
						// A type value of 0 selects the first label; any other value selects the
						// second.
						final String typeAsString = type == 0 ? Messages.getString(ResolutionBasedGraphModel.class, "properties.mid.label")
								: Messages.getString(ResolutionBasedGraphModel.class, "properties.mod.label");
						tsmember.setAttribute("Node_Mainframe", new GenericProgramRelatedNode(pathOrName, typeAsString));
					} else {
						Utils.setPropertiesViewerForNodes((TSENode) tsmember, pathOrName, isPath);
					}

				} else {
					// The segment properties object is built only once; later calls keep the
					// existing one.
					if (!tsmember.hasAttribute("Node_Mainframe") || tsmember.getAttributeValue("Node_Mainframe") == null) {
						final Vertex v = getOrientDbg(sg.getProjectName()).getVertex(vertexId);
						final String type = (String) tsmember.getAttributeValue("TS MEMBER TYPE");
						final String name = (String) v.getProperty("name");
						final IMSDBSegmentNode segNode = new IMSDBSegmentNode(name, type);
						tsmember.setAttribute("Node_Mainframe", segNode);

						// A real segment gets full database and field details. A segment proxy
						// gets only its database name.
						if ("IMSSegment".equals(cls)) {
							collectProperties4IMSSegmentNode(v, segNode);
						} else {// IMSSegmentProxy
							final String dbName = (String) v.getProperty("dbName");
							final IMSDBNode dbNode = new IMSDBNode(dbName, null);
							segNode.setDB(dbNode);
						}
					}
				}
			}
		} else if (tsmember.hasAttribute(EXT_RES_NAME)) {
			final String name = (String) tsmember.getAttributeValue(EXT_RES_NAME);
			final String type = (String) tsmember.getAttributeValue(EXT_RES_TYPE);
			tsmember.setAttribute("Node_Mainframe", new GenericProgramRelatedNode(name, type));
		}

		return compute;
	}

	private void collectProperties4IMSSegmentNode(final Vertex v, final IMSDBSegmentNode segNode) {
		// find the db
		final Vertex dbVertex = v.getVertices(Direction.OUT, "inDB").iterator().next();
		final Integer accessType = (Integer) dbVertex.getProperty("accessTypeId");
		// accessTypeId counts from 1, so a value of 1 selects the first IMSDBAccessType constant.
		final String stringType = IMSDBAccessType.values()[accessType - 1].toString();
		final IMSDBNode dbNode = new IMSDBNode((String) dbVertex.getProperty("name"), stringType);
		dbNode.setVersion((String) dbVertex.getProperty("dbVer"));
		dbNode.setRmName((String) dbVertex.getProperty("rmName"));
		dbNode.setPSName((String) dbVertex.getProperty("psName"));
		dbNode.setPass((String) dbVertex.getProperty("pass"));
		dbNode.setFPIndex((String) dbVertex.getProperty("fpIndex"));
		dbNode.setRemarks((String) dbVertex.getProperty("remarks"));
		segNode.setDB(dbNode);

		// find the field names
		for (final Iterator<Vertex> iterator = v.getVertices(Direction.IN, "inSegment").iterator(); iterator.hasNext();) {
			List<String> fields = segNode.getFieldsList();
			if (fields == null) {
				fields = new ArrayList<String>();
				segNode.setFieldsList(fields);
			}
			final Vertex fieldVertex = iterator.next();
			fields.add((String) fieldVertex.getProperty("name"));
		}

	}

	private TextSelectionInFile computeSourceInfoForRID(final String prjName, final Object oRID) {
		// A null id gives null without querying the database.
		if (oRID == null) {
			return null;
		}
		final Vertex v = getOrientDbg(prjName).getVertex(oRID);
		return Utils.computeSourceInfoForVertex(v);
	}

	protected void addMainframeResolutionsInfo(final SubMonitor pmonitor) {
		final SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
		monitor.setTaskName(Messages.getString(ResolutionBasedGraphModel.class, "find.resolution"));

		@SuppressWarnings("unchecked")
		final Map<String, TSENode> prjTSMap = (Map<String, TSENode>) graphManager.getAttributeValue("Projects_TS_map");
		// With a per-project map, each project's child graph is processed with its own project
		// info, and projects without a project id are skipped. Otherwise the main graph is used
		// with the model's current project.
		if (prjTSMap != null) {
			for (final String pjName : prjTSMap.keySet()) {
				final TSENode prjNode = prjTSMap.get(pjName);
				final TSGraph graph = prjNode.getChildGraph();
				final EZSourceProjectIDSg sg = (EZSourceProjectIDSg) graph.getAttributeValue("MAINFRAME_PROJECT_ID_SG");
				if (sg != null) {
					final ProjectInfo ezsourcePrj = sg.getProjectInfo();
					final List<TSEEdge> edges = graph.edges();
					prepareResolutions(ezsourcePrj, edges);
				}
			}
		} else {
			prepareResolutions(ezsourcePrj, graph.edges());
		}
		// Restores events that initGraph turned off, even when no edges were processed.
		graphManager.getEventManager().setFireEvents(true);
	}

	private void prepareResolutions(final ProjectInfo ezsourcePrj, final List<TSEEdge> edges) {
		if (edges == null || edges.isEmpty()) {
			return;
		}
		L.trace("edges: {}", edges.size());
		// These fixed values go unchanged into both the cache key, where idx fills the priority
		// field, and the stored-resolution lookup.
		final Integer resType = new Integer(5);
		final Integer idx = new Integer(0x1);

		final Map<DynamicCallContent.ResolutionType, Map<Resolution, List<TSEdge>>> resolutionMap;

		// The grouped content is shared under "resolutions" in the structure-view output. It is
		// created on the first call and added to on every later call, so results from all projects
		// collect in one place.
		DynamicCallContent cont = (DynamicCallContent) getOutForStructView().get("resolutions");
		if (cont == null) {
			cont = new DynamicCallContent();
			resolutionMap = cont.getContent();
			getOutForStructView().put("resolutions", cont);
		} else {
			resolutionMap = cont.getContent();
		}
		// Per-call cache keyed by location, statement type and program context, so repeated
		// locations cost one lookup.
		Map<Key, Resolution> tmp = new HashMap<Key, Resolution>();

		for (final TSEEdge e : edges) {
			if (considerStmtAsDynamic(e)) {
				e.setAttribute(EZPROJECT_KEY, ezsourcePrj);
				final String stmtType = (String) e.getAttributeValue("STMT_TYPE");
				@SuppressWarnings("unchecked")
				HashSet<TextSelectionInFile> list = (HashSet<TextSelectionInFile>) e.getAttributeValue("FILE");
				// FILE is computed on demand. An edge that still has no locations afterwards is
				// skipped.
				if (list == null) {
					computeFileAttribute(e);// compute file attribute for the edge
					list = (HashSet<TextSelectionInFile>) e.getAttributeValue("FILE");
				}
				if (list != null) {
					// The program context is the same for all locations of this edge, so it is
					// computed once per edge.
					final String[] info = getInputNameAndPath(e);
					final String prgName = info[0];
					final String prgPath = info[1];

					for (final TextSelectionInFile loc : list) {

						final String defPath = loc.getFileName();
						// The first bound of a location is used as its line.
						final int defLine = loc.getBounds()[0];

						Resolution r = null;

						final Key k = new Key(defPath, defLine, new Integer(stmtType), resType, idx, prgName, prgPath);
						r = tmp.get(k);
						if (r == null) {
							// A failed lookup is reported with a message naming the location, or
							// with the ResolutionException's own message. The loop then continues,
							// and r stays null for that location.
							try {
								// get the last applied resolution
								r = ResolutionsProxy.getLastApplied(ezsourcePrj, defPath, defLine, new Integer(stmtType), resType, idx, prgName, prgPath, Resolution.CONTEXT_SEQUENCE_DEFAULT_VALUE, false);
							} catch (final Throwable th) {
								String msg = Messages.getString(ResolutionBasedGraphModel.class, "getResolution.exception", new String[] { String.valueOf(defLine), defPath });
								if (th instanceof ResolutionException) {
									msg = ((ResolutionException) th).getMessage();
								}
								LogUtil.displayErrorMessage(th, msg, Activator.getDefault(), false);
							}
						}
						if (r != null) {
							final DynamicCallContent.ResolutionType callType = ResolutionUtils.getResType(r);

							// Edges are grouped as resolutionMap[resolution type][resolution]. An
							// edge is added once for every location that resolves, so it can
							// appear more than once in the same list.
							Map<Resolution, List<TSEdge>> m = resolutionMap.get(callType);
							if (m == null) {
								m = new HashMap<Resolution, List<TSEdge>>();
								resolutionMap.put(callType, m);
							}

							List<TSEdge> edg = m.get(r);
							if (edg == null) {
								edg = new ArrayList<TSEdge>();
								m.put(r, edg);
							}
							edg.add(e);

							// Only found resolutions are cached, so a location that failed is
							// looked up again when another edge has it.
							tmp.put(k, r);
						} else {
							L.info("not solved call?");
						}
					}
				}
			}
		}
		tmp.clear();
		tmp = null;
	}

	protected String[] getInputNameAndPath(final TSEdge e) {
		final TSNode srcNode = e.getSourceNode();
		// The program context is the source node when it has prg_name, and otherwise the target
		// node.
		final TSNode ctxPrgNode = srcNode.hasAttribute("prg_name") ? srcNode : e.getTargetNode();

		final String prgName = (String) ctxPrgNode.getAttributeValue("prg_name");
		@SuppressWarnings("unchecked")
		HashSet<TextSelectionInFile> nodeLoc = (HashSet<TextSelectionInFile>) ctxPrgNode.getAttributeValue("FILE");
		if (nodeLoc == null) {
			computeFileAttribute(ctxPrgNode);// compute file attribute for the node
			nodeLoc = (HashSet<TextSelectionInFile>) ctxPrgNode.getAttributeValue("FILE");
		}
		// Returns {name, path}, and either may be null. The path is taken from whichever FILE
		// location the iterator yields first, computed lazily if needed.
		final String prgPath = nodeLoc == null || nodeLoc.isEmpty() ? null : nodeLoc.iterator().next().getFileName();
		return new String[] { prgName, prgPath };
	}

	protected String addPhysicalNameToFile(final Vertex usage, final String logicalName) {
		String fileName = logicalName;
		final String physicalName = (String) usage.getProperty(FILE_PHYSICAL_NAME_PROPERTY);
		if (physicalName != null && !physicalName.isEmpty()) {
			// The physical name is prefixed with no separator: physical "P" and logical "L" give
			// "PL". A null or empty physical name leaves the logical name unchanged.
			fileName = physicalName.concat(logicalName);
		}
		return fileName;
	}

	public TSEEdge makeCallExtEdge(final TSENode sourceNode, final TSENode node, final Set<String> stmts, final String stmtType) {
		TSEEdge e = null;
		// Returns null when an external call edge already links the two nodes or the manager could
		// not add the edge. Otherwise the edge gets the legend colour, a statement node for
		// stmtType, and the statement ids.
		if (!TSGraphUtils.extCallEdgeExists(sourceNode, node)) {
			e = (TSEEdge) graphManager.addEdge(sourceNode, node);
			if (e != null) {
				final IGraphEdgeLegendInfo edgeType = CallgraphEdgeLegendInfo.EXT_CALL;
				final TSEColor edgeColor = edgeType.getTSEColor();

				edgeTypesSetForLegend.add(edgeType);
				e.setAttribute("Color", edgeColor);

				final StatementNode sn = new StatementNode(stmtType);
				e.setAttribute("Statement Node_Mainframe", sn);
				Utils.addStmtRidsForEdge(e, stmts);
			}
		}
		return e;
	}

	protected TSENode getOrCreateNodeNoVertex(final String name, final String vertexClass) {
		// The key joins name and class with no separator: "X" and "Program" give "XProgram". A
		// Program node created here gets the type id -1.
		final String key = name + vertexClass;
		TSENode node = extMap.get(key);
		if (node == null) {
			node = (TSENode) graph.addNode();
			node.setName(name);

			extMap.put(key, node);
			if ("Program".equals(vertexClass)) {
				if (!node.hasAttribute("prg type id")) {
					node.setAttribute("prg type id", -1);
				}
			}
		}

		return node;
	}

	protected TSENode getOrCreateExtNode(final String tgName, final String ttypeDesc, final String ttypeTS, final String location, final String lTypeDesc, final String pType) {
		// Example: lTypeDesc "L", location "loc", tgName "T" give the name "Lloc : T". Attributes,
		// style and inventory filing are applied again on every call, and pType must be a decimal
		// integer string when it is given.
		final String name = lTypeDesc + location + " : " + tgName;
		final TSENode node = getOrCreateNodeNoVertex(name, ttypeTS);
		node.setAttribute(EXT_RES_NAME, name);
		node.setAttribute(EXT_RES_TYPE, ttypeDesc);
		if (pType != null) {
			node.setAttribute("prg type id", Integer.valueOf(pType));
		}
		Utils.setResourceUIStyle(node, ttypeTS, nodeTypesSetForLegend, false, null);
		setNodeUI(node);
		putEntriesInGISV(graphManager, ttypeDesc, node);
		node.setTooltipText(name);
		return node;
	}

	@Override
	public void dispose() {

		// remove the resolution change listener
		if (dynCP != null) {
			// Removes the listener with the same mask used in initGraph. extMap becomes null here,
			// so the model must not be initialised again after dispose.
			graphManager.getEventManager().removeGraphChangeListener(graphManager, dynCP, 524288L);
			dynCP = null;
		}
		ezsourcePrj = null;
		extMap = null;

		super.dispose();

	}

	/**
	 * Cache key for prepareResolutions. The constructor leaves index at -1 and contextSeq at its
	 * default, so two keys differ only by path, line, statement type, resolution type, priority
	 * and program context.
	 */
	class Key {
		public String path;
		public Integer line;
		public Integer stmtType;
		public Integer resType;
		public int index = -1;
		public int priority = 0;
		public String contextName = null;
		public String contextPath = null;
		public Integer contextSeq = Resolution.CONTEXT_SEQUENCE_DEFAULT_VALUE;

		public Key(final String path, final Integer line, final Integer stmtType, final Integer resType, final int priority, final String contextName, final String contextPath) {
			this.path = path;
			this.line = line;
			this.stmtType = stmtType;
			this.resType = resType;
			this.priority = priority;
			this.contextName = contextName;
			this.contextPath = contextPath;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getClass().hashCode();
			result = prime * result + (contextName == null ? 0 : contextName.hashCode());
			result = prime * result + (contextPath == null ? 0 : contextPath.hashCode());
			result = prime * result + (contextSeq == null ? 0 : contextSeq.hashCode());
			result = prime * result + index;
			result = prime * result + (line == null ? 0 : line.hashCode());
			result = prime * result + (path == null ? 0 : path.hashCode());
			result = prime * result + priority;
			result = prime * result + (resType == null ? 0 : resType.hashCode());
			result = prime * result + (stmtType == null ? 0 : stmtType.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Key other = (Key) obj;
			if (!getClass().equals(other.getClass())) {
				return false;
			}
			if (contextName == null) {
				if (other.contextName != null) {
					return false;
				}
			} else if (!contextName.equals(other.contextName)) {
				return false;
			}
			if (contextPath == null) {
				if (other.contextPath != null) {
					return false;
				}
			} else if (!contextPath.equals(other.contextPath)) {
				return false;
			}
			if (contextSeq == null) {
				if (other.contextSeq != null) {
					return false;
				}
			} else if (!contextSeq.equals(other.contextSeq)) {
				return false;
			}
			if (index != other.index) {
				return false;
			}
			if (line == null) {
				if (other.line != null) {
					return false;
				}
			} else if (!line.equals(other.line)) {
				return false;
			}
			if (path == null) {
				if (other.path != null) {
					return false;
				}
			} else if (!path.equals(other.path)) {
				return false;
			}
			if (priority != other.priority) {
				return false;
			}
			if (resType == null) {
				if (other.resType != null) {
					return false;
				}
			} else if (!resType.equals(other.resType)) {
				return false;
			}
			if (stmtType == null) {
				if (other.stmtType != null) {
					return false;
				}
			} else if (!stmtType.equals(other.stmtType)) {
				return false;
			}
			return true;
		}
	}
}
