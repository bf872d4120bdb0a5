/*
 * Picks program-level links to follow from a node. For a program node, it looks up the links
 * mapped from the entering edge in the node's direction-specific context. For any other node, it
 * takes its outgoing PROGRAM_LEVEL links. Each link id is paired with the keys of its impact map.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandAtProgramLevel implements INodeExpander {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00a9 Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	@SuppressWarnings("unchecked")
	@Override
	public List<Pair<Long,Set<String>>> expand(ImpactGraph ig, boolean forward, Link startEdge, Node toExpand, Set<String> orids) {
		Value pv = toExpand.value();
		if(pv.type() == ImpactGraph.PROGRAM_LEVEL){
			// The context maps an entering link id to the link ids it leads to: inToOut when
			// forward, outToIn otherwise. startEdge must be non-null here.
			Map<Long, Set<Long>> mapping = (Map<Long, Set<Long>>)pv.getContext(forward ? "inToOut" : "outToIn");
			Map<String, String> map = (Map<String, String>) startEdge.info("impact");
			Set<Long> ret = mapping.get(startEdge.getId());
			
			List<Pair<Long,Set<String>>> res = null;			
			// Both branches build the same list, each mapped link with its impact keys. If the
			// start edge is missing from the mapping, the result is null, not an empty list. Every
			// mapped link must carry an impact map.
			if(ret != null && orids != null){
				res = new ArrayList<Pair<Long,Set<String>>>();
				for (Long lId : ret) {
					Link link = ig.getLink(lId);
					Map<String, String> offMap = (Map<String, String>)link.info("impact");
					res.add(new Pair<Long, Set<String>>(lId, offMap.keySet()));
				}
				return res;
			}
			if(orids == null && ret != null){
				res = new ArrayList<Pair<Long,Set<String>>>();
				for(Long lId : ret){
					Link link = ig.getLink(lId);
					Map<String, String> offMap = (Map<String, String>)link.info("impact");
					res.add(new Pair<Long, Set<String>>(lId, offMap.keySet()));
				}
				return res;
			}
			return res;
		}
		// Outgoing edges are used here whatever the forward flag says, and links without an impact
		// map get null keys.
		List<Long> ret = toExpand.out(ImpactGraph.PROGRAM_LEVEL);

		List<Pair<Long, Set<String>>> res = null;
		if(ret != null){
			res = new ArrayList<Pair<Long,Set<String>>>();
			for (Long lId : ret) {
				Link link = ig.getLink(lId);
				Map<String, String> soffMap = (Map<String, String>)link.info("impact");
				res.add(new Pair<Long,Set<String>>(lId, soffMap != null ? soffMap.keySet() : null));
			}
			return res;
		}
		
		return res;
	}

}
