package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.List;

/**
 * Each pair is (node id, link id). A non-null entryCycleNode marks where a cycle was entered.
 */
public interface NodeHandler {
	
	/**
	 * Do something with this node and all its impact nodes
	 */
	void handle(List<Pair<Long,Long>> nodes,Pair<Long,Long> entryCycleNode);
	
}
