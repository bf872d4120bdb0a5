/*
 * Reports a cycle when the path already holds the node, reached over the same link or recorded
 * with no link.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.List;

public class NodeAndEdgeDetector implements IPathCycleDetector {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00a9 Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	
	@Override
	public boolean hasCycle(List<Pair<Long, Long>> path, Long nId, Long lId) {
		boolean contains = false;
        for (Pair<Long, Long> p : path){
        	Long linkId = p.getSecond();
        	// An entry with a null link id matches the node over any link, so returning to such an
        	// entry always counts as a cycle.
        	if(p.getFirst().equals(nId) && (linkId == null || linkId.equals(lId))){
				contains = true;
				break;
			}
		}
		return contains;
	}

}
