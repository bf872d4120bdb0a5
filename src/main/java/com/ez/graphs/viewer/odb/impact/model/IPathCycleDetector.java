/*
 * Decides whether stepping to a node over a given link would revisit the current path.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.List;

public interface IPathCycleDetector {

	boolean hasCycle(List<Pair<Long, Long>> path, Long nId, Long lId);

}
