/*
 * Picks the variable-level links to follow from a node, pairing each link id with the impact keys
 * that stay relevant along it. When the incoming edge carries an "impact" offset map and the node
 * is a Variable, filtering happens in two steps. First, neighbour Variables must belong to the
 * same or an adjacent program in one of the prgs sequences. Second, each link keeps only the keys
 * whose offset ranges overlap those of the requested keys. Otherwise every link is returned with
 * all its keys.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandAtOffsets implements INodeExpander {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00a9 Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	
	/**
	 * Program id sequences set through setPrgs; they must be set before a filtered expansion,
	 * since that path iterates them.
	 */
	private Set<List<Long>> prgs;
	
	@Override
	public List<Pair<Long, Set<String>>> expand(ImpactGraph ig,boolean forward, Link startEdge, Node toExpand, Set<String> orids) {
		List<Long> nextEdges = forward ? toExpand.out(ImpactGraph.VARIABLE_LEVEL) : toExpand.in(ImpactGraph.VARIABLE_LEVEL);
		
		List<Pair<Long, Set<String>>> ret = new ArrayList<Pair<Long,Set<String>>>();
		
		if(startEdge != null && startEdge.info("impact") != null && "Variable".equals(toExpand.value().getVertexClass())){
			// A Variable's program is the target of its first PROGRAMDEF_LEVEL out edge, so the
			// node needs at least one such edge.
			long prg = ig.getLink(toExpand.out(ImpactGraph.PROGRAMDEF_LEVEL).get(0)).to();

			@SuppressWarnings("unchecked")
			Map<String, String> soffMap = (Map<String, String>)startEdge.info("impact");
			List<Pair<Long,Set<String>>> rs = new ArrayList<Pair<Long,Set<String>>>();
			for (long lId : nextEdges) {
				Link link = ig.getLink(lId);
				long nextNode = forward ? link.to() : link.from();
				Node node = ig.getNode(nextNode);
				if("Variable".equals(node.value().getVertexClass())){
					long nextPrg = ig.getLink(node.out(ImpactGraph.PROGRAMDEF_LEVEL).get(0)).to();						
					boolean found = false;
					// A neighbour Variable survives only if some list holds both programs, either
					// as the same program or next to each other in either order. With [5,7,9], the
					// steps 5→7 and 9→7 pass, but 5→9 does not. Neighbours that are not Variables
					// skip this check.
					for (List<Long> list : prgs) {
						int idx = list.indexOf(prg);
						int nextidx = list.indexOf(nextPrg);
						if((idx != -1) && (nextidx != -1)){
							if(idx == nextidx){
								found = true;
								break;
							}
							if(Collections.indexOfSubList(list, Arrays.asList(nextPrg, prg)) != -1 || Collections.indexOfSubList(list, Arrays.asList(prg, nextPrg)) != -1){
								found = true;
								break;
							}							
						}
					}
					if(!found){
						continue;
					}
				}
				@SuppressWarnings("unchecked")
				Map<String, String> offMap = (Map<String, String>)link.info("impact");

				Set<String> filteredOrids = new HashSet<String>();
				for (String ckey : orids) {
					// Each requested key must be present in the start edge map. Fields 2 and 3 of
					// its comma list are an offset and a length covering positions
					// offset+1..offset+length, so offset 10 with length 3 gives 11, 12, 13.
					String[] cim = soffMap.get(ckey).split(",");

					List<Integer> clist = new ArrayList<Integer>();
					for(int i = 1;i<=Integer.valueOf(cim[3]);i++){							
						clist.add(Integer.valueOf(Integer.valueOf(cim[2])+i));
					}
					for (String key : offMap.keySet()) {
						// Next-edge entries use fields 0 and 1 the same way. A key is kept when
						// its positions share any value with a requested range, so 12..14 overlaps
						// 11..13.
						String[] im = offMap.get(key).split(",");

						List<Integer> list = new ArrayList<Integer>();
						for(int i = 1;i<=Integer.valueOf(im[1]);i++){							
							list.add(Integer.valueOf(Integer.valueOf(im[0])+i));
						}
						if(!Collections.disjoint(clist, list)){						
							filteredOrids.add(key);
						}
					}
				}
				// A link whose keys overlap none of the requested ranges is dropped from the
				// result.
				if(!filteredOrids.isEmpty()){
					rs.add(new Pair<Long, Set<String>>(lId, filteredOrids));	
				}			
			}				
			return rs;
		}
		
		// With no offsets to compare, each link is returned with all its impact keys, or with null
		// when the link has no impact map.
		for (Long lId : nextEdges) {
			Link link = ig.getLink(lId);
			
			@SuppressWarnings("unchecked")
			Map<String, String> soffMap = (Map<String, String>)link.info("impact");
			
			ret.add(new Pair<Long, Set<String>>(lId, soffMap != null ? soffMap.keySet() : null));			
		}
				
		return ret;
	}
	
	public void setPrgs(Set<List<Long>> prgs){
		this.prgs = prgs;
	}

}
