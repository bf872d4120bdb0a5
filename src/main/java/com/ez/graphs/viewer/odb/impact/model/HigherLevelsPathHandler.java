/*
 * Builds coarser graph levels from each complete variable-level path it receives, where each pair
 * holds a node id first. Paths that enter a cycle are skipped. For each remaining path it adds a
 * DATASOURCE_LEVEL edge from the first to the last node. It also adds program nodes that group
 * consecutive variables of one program, chains them with PROGRAM_LEVEL edges, and caches the first
 * of them for the path's end ids. It also counts the handled paths.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class HigherLevelsPathHandler implements PathHandler {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00a9 Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	
	private ImpactGraph ig;
	/**
	 * Counts non-cyclic paths handled so far; pathCount reads it.
	 */
	private int paths = 0;
	
	public HigherLevelsPathHandler(ImpactGraph ig) {
		this.ig = ig;
	}
	
	public int pathCount(){
		return paths;
	}
	
	@Override
	public void handlePath(List<Pair<Long,Long>> nodes,Pair<Long,Long> entryCycleNode) {
		Long cycleNodeId = entryCycleNode != null ? entryCycleNode.getFirst() : null;
		// A path that enters a cycle is ignored entirely: it is not counted and adds no edges.
		if(cycleNodeId != null){
			return;
		}
		paths ++;
		// Progress is printed to standard output every 1000 paths.
		if(paths % 1000 == 0){
			System.out.println(paths);
		}
		createDatasourceLevel(ig, nodes);
		createProgramLevel(ig, nodes);
	}

	/**
	 * Runs of nodes sharing a programName become one program node holding their ids. A run is
	 * closed when another program starts or a node with no program appears. For the path A(p1),
	 * B(p1), C(p2), D(none), reaching C creates P1 with [A,B] and the edge A→P1. Reaching D
	 * creates P2 with [C] and the edges P1→P2 and P2→D.
	 */
	private void createProgramLevel(ImpactGraph ig, List<Pair<Long,Long>> nodes) {
		String prg = null;
		Integer prgTypeId = null;
		Long prevId = nodes.get(0).getFirst();
		List<Long> varids = new ArrayList<Long>();
		Node firstProgramInPath = null;
		
		for (Pair<Long,Long> t : nodes) {
			Node n = ig.getNode(t.getFirst());
			String p = (String) n.value().getContext("programName");
			Integer pTypeId = (Integer) n.value().getContext(ImpactGraph.PROGRAM_TYPE_ID);
			
			if(p == null){
				if(prg != null){
					//if a program path change was detected then
					//create a program node and link it to var nodes						
					ProgramValue pv = new ProgramValue(prg, prgTypeId, null);
					pv.addContext("varIds", varids);
					Node pNode = ig.addNode(pv, false);
					if(firstProgramInPath == null){
						firstProgramInPath = pNode;
					}
					ig.addEdge(ImpactGraph.PROGRAM_LEVEL, prevId, pNode.getId());
					prevId = pNode.getId();
					ig.addEdge(ImpactGraph.PROGRAM_LEVEL, prevId, n.getId());
				}
				continue;
			}
			
			if(!p.equals(prg)){
				if(prg == null){
					//start of a program var list
					prg = p;
					prgTypeId = pTypeId;
					varids.add(n.getId());
				}else{
					//end of a list; create program node and start a new program list
					ProgramValue pv = new ProgramValue(prg, prgTypeId, null);
					pv.addContext("varIds", varids);
					Node pNode = ig.addNode(pv, false);
					if(firstProgramInPath == null){
						firstProgramInPath = pNode;
					}
					ig.addEdge(ImpactGraph.PROGRAM_LEVEL, prevId, pNode.getId());
					prevId = pNode.getId();
					varids = new ArrayList<Long>();
					prg = p;
					prgTypeId = pTypeId;
					varids.add(n.getId());
				}
			}else{
				varids.add(n.getId());
			}
		}
		long idStart = nodes.get(0).getFirst();
		long idEnd = nodes.get(nodes.size()-1).getFirst();
		if(firstProgramInPath != null){			
			// The first program node is cached under the path's first and last ids. A path that
			// yields no program node caches nothing.
			ig.cacheValue(idStart, idEnd, firstProgramInPath.getId());
		}
	}

	/**
	 * Adds one DATASOURCE_LEVEL edge from the path's first node to its last, unless the first node
	 * already has one to that node. Repeated paths between the same ends therefore add one edge,
	 * and a one-node path links the node to itself.
	 */
	private void createDatasourceLevel(ImpactGraph ig, List<Pair<Long,Long>> nodes) {
		Long firstId = nodes.get(0).getFirst();
		Node first = ig.getNode(firstId);
		Long lastId = nodes.get(nodes.size()-1).getFirst();
		List<Long> edges = first.out(ImpactGraph.DATASOURCE_LEVEL);
		boolean found = false;
		for (Long eId : edges) {
			Link e = ig.getLink(eId);
			if(e != null && lastId.equals(e.to())){
				found = true;
				break;
			}
		}
		if(!found){
			ig.addEdge(ImpactGraph.DATASOURCE_LEVEL, firstId, lastId);
		}
	}

	@Override
	public void addPathInfo(Object pathInfo) {
	}
	
}
