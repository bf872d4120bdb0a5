/*
 * Lists what an impact traversal needs from its data source. It expands a node into new values
 * with edge info, resolves several matching nodes, and looks up calls, ancestors and redefines.
 * Switches decide whether to stop at data sources or increment a level.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface NodeExpander {

	/**
	 * Each pair gives a value for a new node and the info map for the edge that reaches it.
	 */
	List<Pair<? extends Value, Map<String, Object>>> expand(Node node);

	Node resolveConflict(List<Node> nodes, Value value);

	Value searchAncestor(String searchedPrg,int searchedId,int lineStart, int lineEnd);
	
	Map<Long,Map<String, Set<String>>> getCallsInfo(String startOrid);
	
	List<Pair<? extends Value, Map<String, Object>>> addImpactedVars(Value fromValue,Long eId, Map<String, Set<String>> impacts);

	boolean shouldStopAtDataSource();

	boolean incrementLevel(int level);

	boolean compactContinueMemoryArea();
	
	String getVarRedefinesQuery();
	
	boolean searchForRedefines(VertexValue varValue, OrientVertex vertex);
	
	boolean processRedefineAsChild();
	
	boolean isParameter(OrientVertex vertex);
	
	
}
