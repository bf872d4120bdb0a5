// Stand-in for Tom Sawyer's graph manager (a renderer, not here): owns the graphs, attributes, builders and the event
// manager of its graphs.
package com.tomsawyer.graphicaldrawing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graphicaldrawing.builder.TSEdgeBuilder;
import com.tomsawyer.graphicaldrawing.builder.TSNodeBuilder;
import com.tomsawyer.graphicaldrawing.events.TSEEventManager;

public class TSEGraphManager {

	private final List<TSEGraph> graphs = new ArrayList<TSEGraph>();
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final TSNodeBuilder nodeBuilder = new TSNodeBuilder();
	private final TSEdgeBuilder edgeBuilder = new TSEdgeBuilder();
	private final TSEEventManager eventManager = new TSEEventManager();

	public TSGraph addGraph() {
		TSEGraph g = new TSEGraph();
		g.setOwnerGraphManager(this);
		graphs.add(g);
		return g;
	}

	public List<TSEGraph> graphs() {
		return graphs;
	}

	public TSEGraph getMainDisplayGraph() {
		return graphs.isEmpty() ? (TSEGraph) addGraph() : graphs.get(0);
	}

	/** a new edge in the owner graph of the source node */
	public TSEdge addEdge(TSENode source, TSENode target) {
		return source.getOwnerGraph().addEdge(source, target);
	}

	public TSNodeBuilder getNodeBuilder() {
		return nodeBuilder;
	}

	public TSEdgeBuilder getEdgeBuilder() {
		return edgeBuilder;
	}

	public TSEEventManager getEventManager() {
		return eventManager;
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public Object getAttributeValue(String key) {
		return attributes.get(key);
	}

	public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}

	public void dispose() {
		graphs.clear();
		attributes.clear();
	}
}
