/*
 * Turns DSFlowResults into a drawn graph, with one node per dataset and one coloured edge per flow
 * link. fillTSGraph records the target graph and the inputs, runs doDSFlowgraph on the forward map
 * and then the backward map, and finally adds nodes for every dataset in the detail map, so
 * datasets without links still appear. Every node comes from getOrCreateTSNode, which caches nodes
 * by dataset id, so a dataset seen in both passes gets one node. Outside report mode the legend
 * sets given through the setters are filled and nodes get property and input data, so those
 * setters and setProject must be called before filling. clean and dispose release the state.
 */
package com.ez.graphs.viewer.odb.datasetflow;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.utils.Utils;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.id.EZSegment;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.gui.datasetflow.DSFlowEdgeLegendInfo;
import com.ez.mainframe.gui.datasetflow.DSFlowNodeLegendInfo;
import com.ez.mainframe.gui.graphs.GraphRestrictionsLegendInfo;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.model.IGraphEdgeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphRestrictionsLegendInfo;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.builder.TSNodeBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSFlowTSGraphBuilder {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of ExampleSoft\n" +
			"5737-B16\n" +
			"© Copyright ExampleSoft 2003, 2018.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with ExampleSoft.\n\n";

	private static final Logger L = LoggerFactory.getLogger(DSFlowTSGraphBuilder.class);

	private ProjectInfo project;
	
	private TSEGraphManager graphManager;

	/**
	 * Inventory map from node label to nodes. It is filled only when the caller of fillTSGraph
	 * supplies it, and only outside report mode.
	 */
	Map<String, Set<TSNode>> outForGISV;

	private static final String DS_NAME_VERTEX_CLASS = "DSName";

	
	/**
	 * Cache of created nodes by dataset id. clean empties it but keeps the map, so the builder can
	 * be filled again.
	 */
	private Map<String, TSENode> dsNodes = new HashMap<String, TSENode>();
	
	Set<String> inputs;	
	
	private TSEGraph graph;
	
	private Set<IGraphNodeLegendInfo> nodeTypesSetForLegend;
	Set<IGraphRestrictionsLegendInfo> restrictionTypesSetForLegend;
	private Set<IGraphEdgeLegendInfo> edgeTypesSetForLegend;
	
	/**
	 * Once the report overload sets this to true, nothing here resets it, so later calls on the
	 * same builder through the other overload also skip legend and property work.
	 */
	private boolean is4Report = false;
	
	public DSFlowTSGraphBuilder(Runnable stopCode, TSEGraphManager gManager) {

		this.graphManager = gManager;
	}

	public DSFlowTSGraphBuilder(Runnable stopCode) {

		this(stopCode, new AnalysisGraphManager());
		TSNodeBuilder nodeBuilder = graphManager.getNodeBuilder();
		// resizable horizontally and vertically
		nodeBuilder.setResizability(3);
	}
	/**
	 * The report variant forces report mode and passes no inventory map, so no inventory entries
	 * are made.
	 */
	public boolean fillTSGraph(Set<String> inputDSNames, DSFlowResults flowResults, TSEGraph tsegraph, IProgressMonitor pmonitor) {
		
		is4Report = true;
		return fillTSGraph(inputDSNames, flowResults, tsegraph, null, pmonitor);
	}
	
	/**
	 * Returns true when either direction has results as judged by hasResults, with is4Report as
	 * its forReport flag. The backward check passes forward as false, so it is judged on its own.
	 */
	public boolean fillTSGraph(Set<String> inputDSNames, DSFlowResults flowResults, TSEGraph tsegraph, Map<String, Set<TSNode>> inventoryNodes, IProgressMonitor pmonitor) {
		
		boolean hasResults = false;
		SubMonitor monitor = SubMonitor.convert(pmonitor,100);
		monitor.subTask(Messages.getString(DSFlowTSGraphBuilder.class, "monitor.subtask.creating")); //$NON-NLS-1$
		
		this.outForGISV = inventoryNodes;
		this.graph = tsegraph;
		this.inputs = new HashSet<String>(inputDSNames);
		
		Map<String, Set<String>> results;
		
		results = flowResults.fwResults;
		
		if(results != null && !results.isEmpty()){
			
			hasResults = flowResults.hasResults(inputDSNames, true, false, is4Report);
			
			if(hasResults){
				
				long start = System.currentTimeMillis();

				L.debug("start forward cg ts build"); //$NON-NLS-1$

				doDSFlowgraph(results, true, flowResults, monitor.newChild(100));

				long stop = System.currentTimeMillis();
				L.debug("end forward tsBuild in {} ms", (stop - start)); //$NON-NLS-1$
			}
			results = null;
		}
		
		Map<String, Set<String>> backresults;
		backresults = flowResults.bkwResults;
		
		if(backresults != null && !backresults.isEmpty()){
			
			boolean hasBkwResults = flowResults.hasResults(inputDSNames, false, true, is4Report);
			
			if(hasBkwResults){
				hasResults = true;
				long start = System.currentTimeMillis();

				L.debug("start back cg ts build");

				doDSFlowgraph(backresults, false, flowResults, monitor.newChild(100));

				long stop = System.currentTimeMillis();
				L.debug("end backward tsBuild in {} ms", (stop - start));
			}
			backresults = null;
			
		}
		//for empty DataSetFlow we need build graph from infoMap
		if(!monitor.isCanceled()){
			// Forward details are preferred and backward details are used only when the forward
			// map is null or empty. Nodes already created come from the cache, so this loop only
			// adds the missing ones.
			Map<String, Map<String, Pair<Set<Object[]>, Integer>>> infoMap = flowResults.getDetails(true);
			if(infoMap == null || infoMap.isEmpty()){
				infoMap = flowResults.getDetails(false);
			}
			for (String dsid : infoMap.keySet()) {
				getOrCreateTSNode(dsid, flowResults);
			}
		}
		
		L.debug("graph nodes size: {}", graph.numberOfNodes());
		L.debug("graph edges size: {}", graph.numberOfEdges());
		
		return hasResults;
	}
	
	/**
	 * Edges always point in the direction of flow. Forward results add key to neighbour, and
	 * backward results add neighbour to key, so bkwResults {B -> {A}} passes source A and target
	 * B, the same as fwResults {A -> {B}}. Cancellation is checked once per key and leaves a
	 * partly built graph.
	 */
	private void doDSFlowgraph(Map<String, Set<String>> results, boolean isForward, DSFlowResults flowResults, IProgressMonitor pmonitor){
		
		SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
		for (String dsName : results.keySet()) {
			
			if(monitor.isCanceled()){
				return;
			}
			
			TSENode ds1Node = getOrCreateTSNode(dsName, flowResults);

			// A key with a null neighbour set still gets its node above.
			if (results.get(dsName) != null) {
				for (String dsName2 : results.get(dsName)) {
					TSENode ds2Node = getOrCreateTSNode(dsName2, flowResults);
					TSEEdge edge = null;
					if(isForward){
						edge = Utils.getOrCreateEdge(graphManager, ds1Node, ds2Node);
					}else{
						edge = Utils.getOrCreateEdge(graphManager, ds2Node, ds1Node);
					}

					edge.setAttribute("Color", DSFlowEdgeLegendInfo.DATA_FLOW.getTSEColor());
	
					
					if(!is4Report){
						// Outside report mode the edge legend set must have been set, or this add
						// fails.
						edgeTypesSetForLegend.add(DSFlowEdgeLegendInfo.DATA_FLOW);
					}
				}
			}
		}
	}
	
	/**
	 * Creates a node once per dataset id and caches it. The node's look follows its role: inputs
	 * are filled with the input colour and rounded, datasets in either mark set become expandable,
	 * and excluded datasets become restricted. Outside report mode it also attaches
	 * properties-view data and an input object built from the dataset's first detail record.
	 */
	private TSENode getOrCreateTSNode(String dsid, DSFlowResults flowResults) {

		TSENode dsTSNode = dsNodes.get(dsid);
		
		if (dsTSNode == null) {

			dsTSNode = (TSENode) graph.addNode();
			String lbl = null;
			// lbl is used only as the key for the inventory map.
			lbl = Utils.getNodeLabel(DS_NAME_VERTEX_CLASS, true);
			String listableDSName = Utils.getDSListableName(dsid);
			dsTSNode.setName(listableDSName);
			dsNodes.put(dsid, dsTSNode);
			
			if(inputs.contains(dsid)){
				
				dsTSNode.setAttribute( "Fill_Color", DSFlowNodeLegendInfo.INPUT_DATASET.getTSEColor() );
				dsTSNode.setAttribute("Rounded_Rectangle", "Rounded_Rectangle");
				if(!is4Report){
					nodeTypesSetForLegend.add(DSFlowNodeLegendInfo.INPUT_DATASET);
				}
			}else{
				
				dsTSNode.setAttribute( "Fill_Color", DSFlowNodeLegendInfo.DATASET.getTSEColor() );
				if(!is4Report){
					nodeTypesSetForLegend.add(DSFlowNodeLegendInfo.DATASET);					
				}
			}
			
			
			if ( (flowResults.fwToMark != null && flowResults.fwToMark.contains(dsid)) 
					|| (flowResults.bkwToMark != null && flowResults.bkwToMark.contains(dsid))) {
				
				dsTSNode.setAttribute("node is not expanded, but can be expanded, in callgraph", Boolean.TRUE);
				dsTSNode.setAttribute("expandable node", true);
				if(!is4Report){
					restrictionTypesSetForLegend.add(GraphRestrictionsLegendInfo.LIMIT_RESTRICTION);
				}
			} 
			
			if(flowResults.excluded != null && flowResults.excluded.contains(dsid)){
				
				dsTSNode.setAttribute("node with restrictions, in callgraph ", Boolean.TRUE);
				dsTSNode.setAttribute("restricted node in callgraph", true);				
				if(!is4Report){
					restrictionTypesSetForLegend.add(GraphRestrictionsLegendInfo.PATTERN_RESTRICTION);
				}
			}
			
			if(!is4Report){
				
				// splitDSid yields two parts, which are passed as the first and second name
				// arguments.
				Pair<String, String> fullName = com.ez.gdb.core.utils.Utils.splitDSid(dsid);
				
				dsTSNode.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", Boolean.TRUE);
				Utils.setPropertiesViewerForDatasets(dsTSNode, fullName.getFirst(), fullName.getSecond(), "", Messages.getString(DSFlowTSGraphBuilder.class, "dataset.resource.type"));//$NON-NLS-1$ $NON-NLS-2$
				
				//create object to be displayed in Inputs view
				Map<String, Map<String, Pair<Set<Object[]>, Integer>>> tmp = flowResults.getDetails(true);

				if(tmp == null || tmp.isEmpty()){
					tmp = flowResults.getDetails(false);
				}
				
				Map<String, Pair<Set<Object[]>, Integer>> infoMap = tmp != null ? tmp.get(dsid) : null;
				Collection<Pair<Set<Object[]>, Integer>> p = infoMap != null ? infoMap.values() : null;
				
				if(p != null && !p.isEmpty()){
					// Takes whichever record the hash-based maps return first. Its slots 0, 1 and
					// 2 must be an Integer and two Strings. The entity id built below pairs the
					// project from setProject with the dataset segment from makeDatasetInput.
					Object[] info = p.iterator().next().getFirst().iterator().next();
					if(info != null){
						Pair<EZObjectType, EZSegment> pair = Utils.makeDatasetInput(dsid, (Integer)info[0], (String)info[1], (String)info[2]);
						EZObjectType inputType = pair.getFirst();
						if(inputType != null){
							EZEntityID entity = new EZEntityID();
							entity.addSegment(new EZSourceProjectIDSg(project));
							entity.addSegment(pair.getSecond());

							inputType.setEntID(entity);
							dsTSNode.setAttribute("APPLICABLE_INPUT", inputType);
							inputType.addProperty("dataset from File Control Table, FCT", Boolean.FALSE);
						}
					}
					//key for LBL inventory nodes container
					if(outForGISV != null){
						// A node is added to the inventory only when details exist for its
						// dataset.
						putEntryInGraphInventory(lbl, dsTSNode);
					}
				}
			}
		}

		return dsTSNode;
	}
	/**
	 * Creates the set for a label on first use; set semantics keep a node from being listed twice.
	 */
	private void putEntryInGraphInventory(String lbl, TSNode node) {
		Set<TSNode> nodes = outForGISV.get(lbl);
		if (nodes==null) {
			nodes = new HashSet<TSNode>();
			outForGISV.put(lbl, nodes);
		}
		nodes.add(node);
	}
	public void setProject(ProjectInfo ezsourcePrj) {
		project = ezsourcePrj;
	}
	
	public void setEdgeTypes4Legend(Set<IGraphEdgeLegendInfo> edgeTypesForLegend) {
		edgeTypesSetForLegend = edgeTypesForLegend;
		
	}

	public void setNodeTypes4Legend(Set<IGraphNodeLegendInfo> nodeTypesForLegend) {
		nodeTypesSetForLegend = nodeTypesForLegend;
		
	}

	public TSEGraphManager getGraphManager() {
		return graphManager;
	}

	/**
	 * Disposes the graph manager after clean, so the builder is not usable afterwards.
	 */
	public void dispose() {
		clean();
		graphManager.dispose();
	}
	
	/**
	 * The next fillTSGraph resets graph, inputs and outForGISV, but the node and edge legend sets
	 * are nulled here and must be set again before a non-report fill.
	 */
	public void clean() {
		if(outForGISV != null){
			outForGISV.clear();
			outForGISV = null;
		}
		
		if(inputs != null){
			inputs.clear();
			inputs = null;
		}
		
		if(dsNodes != null){
			dsNodes.clear();
		}
		
		if(nodeTypesSetForLegend != null){
			nodeTypesSetForLegend.clear();
			nodeTypesSetForLegend = null;
		}
		if(edgeTypesSetForLegend != null){
			edgeTypesSetForLegend.clear();
			edgeTypesSetForLegend = null;
		}
		
		graph = null;
	}

	
	public void setRestrictionNodes4Legend( Set<IGraphRestrictionsLegendInfo> restrictionTypesSetForLegend) {
		this.restrictionTypesSetForLegend = restrictionTypesSetForLegend;
		
	}
}
