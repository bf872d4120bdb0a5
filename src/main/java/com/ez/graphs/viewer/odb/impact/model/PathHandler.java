package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.List;

/**
 * Interface that represents a path handler used for display/handle a computed path.
 */

public interface PathHandler {

	/**
	 * Each path pair holds a node id and the id of the link joined to it; entryCycleNode is null
	 * for a path that is not a cycle.
	 */
	public void handlePath(List<Pair<Long, Long>> path, Pair<Long, Long> entryCycleNode);
	public void addPathInfo(Object pathInfo);

}
