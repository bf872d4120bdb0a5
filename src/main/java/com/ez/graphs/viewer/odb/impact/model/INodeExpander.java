/*
 * Chooses which links to follow from a node, returning each link id with the impact keys carried
 * along it.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.List;
import java.util.Set;

public interface INodeExpander {

	List<Pair<Long, Set<String>>> expand(ImpactGraph ig, boolean forward, Link startEdge, Node toExpand, Set<String> orids);

}
