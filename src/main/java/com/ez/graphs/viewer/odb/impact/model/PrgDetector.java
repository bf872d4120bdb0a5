/*
 * Decides whether adding a node, reached over a given link, to a partial path would repeat a step
 * already in it. A step repeats when the same node id appears in the path with the same incoming
 * link, and two null links count as equal. Program nodes are matched by variable rather than by
 * link. Each incoming link is mapped through the program's inEdgeVar context, and the two steps
 * match when both links reach the same variable, even when the links differ.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;

import java.util.List;
import java.util.Map;

public class PrgDetector implements IPathCycleDetector {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor 2003, 2016.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    private ImpactGraph ig;

    public PrgDetector(ImpactGraph ig) {
        this.ig = ig;
    }

    @Override
    public boolean hasCycle(List<Pair<Long, Long>> path, Long nId, Long lId) {
        boolean contains = false;

        Map<Long, Long> nInEdgeVar = null;
        Map<Long, Long> inEdgeVar;
        Long nVarId = null;
        Node node;
        Value v;

        Value nv = ig.getNode(nId).value();
        // type 2 is a program
        boolean isProgram = ImpactGraph.PROGRAM_NODE == nv.type();
        // The new node's variable is looked up once, at the first program entry that has a link,
        // and then reused.
        boolean computenVarId = true;

        // check if the new link (the one that will join nId to its predecessor) creates a
        // cycle - if any previous path nodes have the same link
        for (Pair<Long, Long> entry : path) {
            Long nodeId = entry.getFirst();
            Long linkId = entry.getSecond();
            if (nodeId.equals(nId)) {
                node = ig.getNode(nodeId);
                v = node.value();

                // for Program nodes compare the variables associated with the incoming links
                if (isProgram && ImpactGraph.PROGRAM_NODE == v.type()) {
                    // A null link marks a start step: two starts at one program match. A null link
                    // against a non-null one never matches for programs.
                    if (lId == null && linkId == null) {
                        contains = true;
                        break;
                    } else if (lId != null && linkId != null) {
                        inEdgeVar = v.getContext("inEdgeVar");
                        // Both program values must carry an inEdgeVar map. Links 7 and 9 that both
                        // map to variable 42 match, and two links missing from their maps also
                        // match.
                        Long varId = inEdgeVar.get(linkId);
                        if (computenVarId) {
                            if (lId != null) {
                                nInEdgeVar = nv.getContext("inEdgeVar");
                                nVarId = nInEdgeVar.get(lId);
                            }
                            computenVarId = false;
                        }

                        if ((varId == null && nVarId == null) || (varId != null && varId.equals(nVarId))) {
                            contains = true;
                            break;
                        }
                    }
                } else if ((linkId == null && lId == null) || (linkId != null && lId != null && linkId.equals(lId))) {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }

    @SuppressWarnings("unused")
	private boolean isProgram(Long lastNodeId) {
        Iterable<Long> specialNodes = ig.getSpecialNodes(ImpactGraph.PROGRAM_NODE);
        for (Long l : specialNodes) {
            if (l.equals(lastNodeId))
                return true;
        }

        return false;
    }
}
