/*
 * Builds a layered impact graph from start values and then walks it. runBuild expands the start
 * values breadth-first through a NodeExpander and adds low-level edges. For each such edge,
 * handleHigherLevel and handleProgramDefNode add program-definition edges and one program-level
 * edge. build wraps this step with a cancel prompt, then can run computeProgramTransitions, which
 * records on each program node which incoming program-level edges lead to which outgoing ones, and
 * computeDatasourceLevel, which walks program-level paths to add datasource-level edges.
 * allPathsDepthFirst and uniquePathDepthFirst are iterative depth-first path walkers driven by
 * expander, stop-test, cycle-detector and constraint callbacks, and LinkComparator orders links.
 * Order matters: the transitions pass reads the lowLevelEdgeId info written during the build, and
 * the graph is committed only at the end.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.internal.utils.Pair;
import com.ez.internal.utils.Quartet;
import com.ez.internal.utils.Triplet;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientEdge;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MGUtil {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n"
            + "© Copyright Example Corp. 2003, 2017.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * compares links by link name, by the linked node and then by the usage
     * details of the underlying edges.
     */
    static class LinkComparator implements Comparator<Link> {
        /**
         * Keys read from link info maps (link, edgeid) and from database vertex and edge
         * properties (the others).
         */
        private static final String EDGEID = "edgeid";
        private static final String TO_USAGE = "toUsage";
        private static final String FROM_USAGE = "fromUsage";
        private static final String S_LINE = "sLine";
        private static final String FULL = "full";
        private static final String NAME = "name";
        private static final String CLASS = "@class";
        private static final String LINK = "link";
        /**
         * True when links are followed from source to target; it picks which endpoint is compared
         * and the sign of the final result.
         */
        boolean forward;
        private ImpactGraph graph;
        /**
         * Database graph used to load the vertices and edges behind the ids held by links and
         * values.
         */
        private OrientBaseGraph dbg;

        LinkComparator(OrientBaseGraph dbg, ImpactGraph graph, boolean forward) {
            this.graph = graph;
            this.forward = forward;
            this.dbg = dbg;
        }

        @Override
        public int compare(Link l1, Link l2) {
            // Tie-break chain: link name, then the display text of the linked node, then that
            // vertex's @class, then the usage vertex behind the edge (class, name, source path,
            // start line). Each step runs only while every earlier step gave 0.
            int ret = 0;
            String ln1 = (String) l1.info(LINK);
            String ln2 = (String) l2.info(LINK);
            ret = ln1.compareTo(ln2);
            if (ret == 0) {
                VertexValue v1 = null;
                VertexValue v2 = null;
                if (forward) {
                    // Forward links are told apart by their target node, backward ones by their
                    // source node.
                    v1 = (VertexValue) graph.getNode(l1.to()).value();
                    v2 = (VertexValue) graph.getNode(l2.to()).value();
                } else {
                    v1 = (VertexValue) graph.getNode(l1.from()).value();
                    v2 = (VertexValue) graph.getNode(l2.from()).value();
                }
                ret = v1.toString().compareTo(v2.toString());
                if (ret == 0) {
                    // When the display texts match, the database class of the two vertices
                    // decides.
                    ret = ((String) v1.asVertex(dbg).getProperty(CLASS)).compareTo((String) v2.asVertex(dbg).getProperty(CLASS));
                }
            }
            // The usage vertex comes from the edge's fromUsage property for forward links and from
            // toUsage for backward ones.
            if (ret == 0) {
                Object e1id = l1.info(EDGEID);
                Object e2id = l2.info(EDGEID);
                if (e1id != null && e2id != null) {
                    OrientEdge e1 = dbg.getEdge(e1id);
                    OrientEdge e2 = dbg.getEdge(e2id);
                    OrientVertex u1 = (OrientVertex) e1.getProperty(forward ? FROM_USAGE : TO_USAGE);
                    OrientVertex u2 = (OrientVertex) e2.getProperty(forward ? FROM_USAGE : TO_USAGE);
                    String c1 = (String) u1.getProperty(CLASS);
                    String c2 = (String) u2.getProperty(CLASS);
                    ret = c1.compareTo(c2);
                    if (ret == 0) {
                        String n1 = (String) u1.getProperty(NAME);
                        String n2 = (String) u2.getProperty(NAME);
                        ret = n1.compareTo(n2);
                        if (ret == 0) {
                            // compare by source file path and then by start line
                            Edge si1 = u1.getEdges(Direction.OUT, "SourceInfo").iterator().next();
                            Edge si2 = u2.getEdges(Direction.OUT, "SourceInfo").iterator().next();
                            String path1 = (String) si1.getVertex(Direction.IN).getProperty(FULL);
                            String path2 = (String) si2.getVertex(Direction.IN).getProperty(FULL);
                            ret = path1.compareTo(path2);
                            if (ret == 0) {
                                Integer li1 = (Integer) si1.getProperty(S_LINE);
                                Integer li2 = (Integer) si2.getProperty(S_LINE);
                                ret = li1.compareTo(li2);
                            }
                        }
                    }
                } else {
                    // A link without an edge id orders before one with an id, and two links
                    // without ids compare equal, before the sign flip below.
                    ret = e1id == null ? (e2id == null ? 0 : -1) : 1;
                }
            }
            // Backward comparators negate every result, so the same chain gives the reverse order;
            // e.g. link names "A" and "B" give -1 forward and 1 backward.
            return (forward ? 1 : -1) * ret;
        }
    }

    private static final Logger L = LoggerFactory.getLogger(MGUtil.class);

    /**
     * edge mapping for ordered sets.
     */
    public static final String PRG_EDGE_MAPPING_OUT_TO_IN = "outToIn";
    /**
     * With the constant above, these are the context keys under which computeProgramTransitions
     * stores, on each program node value, the in-edge to out-edge map and its inverse.
     */
    public static final String PRG_EDGE_MAPPING_IN_TO_OUT = "inToOut";

    /**
     * build impact graph.
     * 
     * @param ig
     *            is impact graph
     * @param startList
     *            is list for start nodes
     * @param excludedIds
     *            is set with ids to be excluded
     * @param maxExpandDepth
     *            is maximum expansion depth
     * @param expander
     *            is node expander
     * @param computePrgAndDSLvl
     *            computes program and datasource levels
     * @param pmonitor
     *            a monitor to report progress
     * 
     * @return true if analysis was interrupted by user and partial data is
     *         displayed
     */
    public static boolean build(ImpactGraph ig, List<? extends Value> startList, Set<String> excludedIds, int maxExpandDepth, NodeExpander expander,
            boolean computePrgAndDSLvl, IProgressMonitor pmonitor) {
        SubMonitor monitor = SubMonitor.convert(pmonitor, 100);

        // Budget split over 100 units: the build gets 50 when the two level passes follow (30 for
        // program transitions, 20 for datasource levels), otherwise all 100.
        int totalWork = computePrgAndDSLvl ? 50 : 100;
        // runBuild returns true when the user cancelled during expansion.
        boolean ignoreCancel = runBuild(ig, startList, excludedIds, maxExpandDepth, expander, monitor.newChild(totalWork));

        // One-element array so the anonymous Runnable can hand the dialog answer back to this
        // thread.
        final Boolean result[] = new Boolean[1];
        if (ignoreCancel) {
            L.debug("cancel is pressed");
            // syncExec blocks until the question dialog has run on the UI thread, so result[0] is
            // set before it is read below.
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    Shell[] shArr = Display.getDefault().getShells();
                    String title = Messages.getString(MGUtil.class, "title");
                    String msg = Messages.getString(MGUtil.class, "msg");
                    // The dialog is parented on the last shell in the display's list.
                    result[0] = MessageDialog.openQuestion(shArr[shArr.length - 1], title, msg);

                }
            });
            // From here on, true means keep and show the partial graph, and false means the user
            // declined it.
            ignoreCancel = result[0].booleanValue();
            if (!ignoreCancel) {
                L.debug("analysis finished without partial data");
            } else {
                monitor.setTaskName(Messages.getString(MGUtil.class, "task.name"));
                L.debug("partial data will be displayed");
            }
        }
        // These passes still run after a declined cancel; they test the monitor only when
        // ignoreCancel is false, so while the monitor is cancelled their loops stop early.
        if (computePrgAndDSLvl) {
            long start = System.currentTimeMillis();
            computeProgramTransitions(ig, ignoreCancel, monitor.newChild(30));
            L.debug(new StringBuilder("finished programTransitions ").append(System.currentTimeMillis() - start).append(" ms").toString());
            start = System.currentTimeMillis();
            computeDatasourceLevel(ig, ignoreCancel, monitor.newChild(20));
            L.debug(new StringBuilder("finished datasource level ").append(System.currentTimeMillis() - start).append(" ms").toString());
        }
        // The commit comes after every pass, so build edges, level edges and program-node context
        // are committed together.
        ig.commit();

        return ignoreCancel;
    }

    /**
     * Breadth-first expansion from the start values. Each popped node is either marked as not
     * expanded (depth limit or stopping datasource), skipped (excluded id), or expanded through
     * the expander. Every expanded value becomes a new or reused node joined by a low-level edge,
     * and handleHigherLevel adds the matching program-level structure. Returns true when the
     * monitor was cancelled.
     */
    private static boolean runBuild(ImpactGraph ig, List<? extends Value> startList, Set<String> excludedIds, int maxExpandDepth, NodeExpander expander,
            IProgressMonitor pmonitor) {
        // One work unit per depth level, or 10 when depth is unlimited (maxExpandDepth <= 0);
        // setWorkRemaining below shrinks this as depth grows.
        SubMonitor monitor = SubMonitor.convert(pmonitor, maxExpandDepth > 0 ? maxExpandDepth : 10);

        boolean ignoreCancel = false;
        L.debug("MGUtil:startbuild");
        long start = System.currentTimeMillis();
        // Counter stored as the "id" context of each newly added expanded node, in order of
        // creation.
        int id = 0;
        // Queue of (node id, depth); items are appended and taken from the head, so expansion is
        // breadth-first and depths come out in non-decreasing order.
        List<Pair<Long, Integer>> toExpand = new LinkedList<>();

        for (Value v : startList) {
            Node n = ig.addNode(v, true);
            // drop related field name when creating start node for
            // the drop statement that requires parent
            if ("Variable".equals(v.getVertexClass()) && v.getContext("mustSearchAncestor") != null) {
                // A start Variable flagged with mustSearchAncestor is not queued itself. The
                // ancestor found from its context id and offsets is queued instead, and the start
                // node is linked to it by a "Child of" edge. If no ancestor is found, nothing is
                // queued for this start value.
                String rid = v.getContextId();
                int imOff = ((Integer) v.getContext("impactedOffset")).intValue();
                int imsize = ((Integer) v.getContext("impactedSize")).intValue();
                int varOff = ((Integer) v.getContext("memOffset")).intValue();
                Value vv = expander.searchAncestor(rid, imOff, imsize, varOff);
                if (vv != null) {
                    // if this variable is already created, then it shall be
                    // used
                    List<Node> nl = ig.getNode(vv.id());
                    // A node that resolveConflict accepts is reused and is not queued a second
                    // time.
                    Node n2 = null;
                    if (nl != null && !nl.isEmpty()) {
                        n2 = expander.resolveConflict(nl, vv);
                    }

                    if (n2 == null) {
                        n2 = ig.addNode(vv, false);
                        toExpand.add(new Pair<Long, Integer>(n2.getId(), 0));
                    }

                    Map<String, Object> info = new HashMap<>();
                    info.put("link", "Child of");
                    Set<String> oridInfo = new LinkedHashSet<>();

                    // The ancestor's own id is recorded as the nodeORID of the Child of edge.
                    String fakeStmtRid = vv.id();
                    oridInfo.add(fakeStmtRid);

                    info.put("nodeORID", oridInfo);
                    ig.addEdge(n.getId(), n2.getId(), info);

                    // No edge info is passed, so the program-level edge gets no lowLevelEdgeId or
                    // impact data.
                    handleHigherLevel(ig, n, n2, null);
                }
            } else {
                // Every other start value is queued at depth 0.
                toExpand.add(new Pair<Long, Integer>(n.getId(), 0));
            }
        }

        L.trace(new StringBuilder("start node size: ").append(startList.size()).toString());
        int depth = 0;
        int odepth = 0;
        long loop = System.currentTimeMillis();
        int links = 0;
        // Runs until the queue is empty or the monitor is cancelled.
        while (toExpand.size() > 0) {
            Pair<Long, Integer> p = toExpand.remove(0);
            long nId = p.getFirst();
            Node n = ig.getNode(nId);
            Value nv = n.value();
            depth = p.getSecond();
            // Because the queue is breadth-first, depth changes only between levels; remaining
            // work becomes the levels left, e.g. a maximum of 5 at depth 2 leaves 3 units.
            if (depth != odepth) {
                if (maxExpandDepth > 0) {
                    monitor.setWorkRemaining(maxExpandDepth - depth);
                } else {
                    monitor.setWorkRemaining(10);
                }
                odepth = depth;
            }
            // Cancellation ends the build with whatever has been added so far and reports true.
            if (monitor.isCanceled()) {
                ignoreCancel = true;
                break;
            }
            // stop when maximum expand depth is reached
            if (maxExpandDepth > 0 && depth >= maxExpandDepth
            // stop at a data source that is not a start node
                    || (!startList.contains(nv) && (ImpactGraph.DATASOURCE_NODE == nv.type()) && expander.shouldStopAtDataSource())) {
                // The test reads as (depth limit reached) or (datasource that is not a start value
                // and the expander says to stop there). The marker goes on the value returned by
                // duplicate(), which updateNode then stores for this node.
                Value v = nv.duplicate();
                v.addContext("node is not expanded in callgraph", "true");
                ig.updateNode(n, v);
                continue;
            }

            // Excluded nodes are never expanded.
            if (excludedIds != null && excludedIds.contains(nv.id())) {
                // ignore vertex is not var type, but is a system node with
                // considered context
                boolean isSpecial = (nv.type() != ImpactGraph.NOTSPECIAL);
                // or if it is not system , but has programName, ignoring should
                // be done also.
                // this is needed, because in callgraph , programs are
                // considered as data sources
                // also , because this rule is taken into account when there is
                // an impacted node in subprogram , it is ignored,
                // if it is not impacted node, it is considered as data source.
                // ignoring this rule is needed in order to include this rule.
                // on the other hand, this should be taken into account when
                // computing the datasource hierarchy
                String prgName = (String) nv.getContext("programName");
                // Only a non-special node with a programName stays non-special here; anything else
                // is treated as special and just skipped.
                if (!isSpecial && prgName != null) {
                    // now not a system node, and related to program
                    // this is the case of data source related to this
                    // program/call graph
                } else {
                    // Covers both a special node type and a non-special node with no programName.
                    isSpecial = true;
                }

                if (!isSpecial) {
                    String prgVId = (String) nv.getContext("prog_vertex_id");
                    Integer pTypeId = (Integer) nv.getContext("prg type id");
                    // program definition edges
                    List<Long> prgList = n.out(ImpactGraph.PROGRAMDEF_LEVEL);
                    // An excluded node tied to a program still gets its program-definition edge,
                    // but it is not expanded.
                    handleProgramDefNode(ig, prgList, nId, prgName, pTypeId, prgVId);
                }
                continue;
            }

            // getting information reated to calls
            List<Pair<? extends Value, Map<String, Object>>> expanded_ = null;
            // Nodes flagged impactedInSubprogram get extra values from the expander's call
            // information, which are merged with the normal expansion below.
            if (nv.getContext("impactedInSubprogram") != null) {
                // expand on calls is not taken into account
                String rid = nv.id();
                Map<Long, Map<String, Set<String>>> infoFromCalls = expander.getCallsInfo(rid);
                if (infoFromCalls != null) {
                    for (Long fromNodeId : infoFromCalls.keySet()) {
                        // Only calls whose from-node reaches n by walking in-links backward
                        // contribute; the results of several such calls are concatenated.
                        if (isPathBetween(ig, fromNodeId, n)) {
                            // it is the call we are looking for

                            // only one call expected to be looked impacted
                            // and as such leaving into consideration the
                            // returned list for each call , it is not relevant
                            // getting per call should be revised
                            List<Pair<? extends Value, Map<String, Object>>> expanded_2 = expander.addImpactedVars(nv, fromNodeId,
                                    infoFromCalls.get(fromNodeId));
                            if (expanded_2 != null) {
                                if (expanded_ == null) {
                                    expanded_ = expanded_2;
                                } else {
                                    expanded_.addAll(expanded_2);
                                }
                            }
                        }
                    }
                } else {
                    // Without call information, the expander is asked with null call arguments.
                    expanded_ = expander.addImpactedVars(nv, null, null);
                }
            }

            long st = System.currentTimeMillis();
            // The regular expansion; the call-derived values are appended to it, or used alone
            // when expand returns null.
            List<Pair<? extends Value, Map<String, Object>>> expanded = expander.expand(n);

            if (expanded_ != null) {
                if (expanded == null) {
                    expanded = expanded_;
                } else {
                    expanded.addAll(expanded_);
                }
            }

            // The expander can flag that it changed this node's value; the change is then stored
            // through updateNode.
            Boolean needUpdate = (Boolean) n.value().getContext("node need update in impact graph");
            if (needUpdate != null && needUpdate.booleanValue()) {
                ig.updateNode(n, n.value());
            }

            // The inner trace check repeats the outer one; loop only times the gap between traced
            // iterations.
            if (L.isTraceEnabled()) {
                String pFrom = (String) n.value().getContext("programName");
                if (L.isTraceEnabled()) {
                    L.trace("toExpand.size()={}; depth= {}; expanded.size= {}; n={}; expand.time={} ms, prg={} id= {} loop={}", toExpand.size(), depth,
                            expanded.size(), n.value(), (System.currentTimeMillis() - st), pFrom, n.value().id(), (System.currentTimeMillis() - loop));
                }
                loop = System.currentTimeMillis();
            }

            if (!expanded.isEmpty()) {
                // Drains the expanded list from its head, linking each value to the current node.
                while (expanded.size() > 0) {
                    Pair<? extends Value, Map<String, Object>> pair = expanded.remove(0);
                    Value ev = pair.getFirst();
                    // Values without an id are dropped, so they get no node and no edge.
                    if (ev.id() == null) {
                        continue;
                    }
                    // This break leaves only the inner loop; the check at the top of the outer
                    // loop ends the build on the next pop.
                    if (monitor.isCanceled()) {
                        ignoreCancel = true;
                        break;
                    }
                    Map<String, Object> edgeInfo = pair.getSecond();
                    Node en = null;
                    // Nodes with the same id are offered to resolveConflict; a returned node is
                    // reused instead of adding a duplicate, which also keeps already-seen nodes
                    // from being queued again.
                    List<Node> nl = ig.getNode(ev.id());
                    if (nl != null && !nl.isEmpty()) {
                        en = expander.resolveConflict(nl, ev);
                    }
                    if (en == null) {
                        ev.addContext("id", id++);
                        en = ig.addNode(ev, false);

                        int currentDepth = depth;

                        // Depth grows only for types the expander marks as incrementing the level;
                        // e.g. at depth 2 a non-incrementing child is queued at depth 2, and an
                        // incrementing one at depth 3.
                        if (expander.incrementLevel(ev.type())) {
                            currentDepth = depth + 1;
                        }
                        toExpand.add(new Pair<Long, Integer>(en.getId(), currentDepth));
                    } else {

                        // join the via call contexts
                        Set<String> viaCallCurrent = (Set<String>) ev.getContext("via call information");
                        // For a reused node, the new value's "via call information" set is merged
                        // into the stored node's set, which is created on first use.
                        if (viaCallCurrent != null) {
                            Set<String> viaCall = (Set<String>) en.value().getContext("via call information");
                            if (viaCall == null) {
                                viaCall = new HashSet<>();
                                en.value().addContext("via call information", viaCall);
                            }
                            viaCall.addAll(viaCallCurrent);
                        }

                    }

                    // The Redefine_processed marker is copied from the edge info onto the expanded
                    // value.
                    if (edgeInfo.containsKey("Redefine_processed")) {
                        ev.addContext("Redefine_processed", edgeInfo.get("Redefine_processed"));
                    }

                    // The low-level edge must exist first: its id is written into edgeInfo as
                    // lowLevelEdgeId, which handleHigherLevel copies onto the program-level edge
                    // and computeProgramTransitions later matches on.
                    Link l = ig.addEdge(nId, en.getId(), edgeInfo);
                    edgeInfo.put("lowLevelEdgeId", l.getId());
                    links += handleHigherLevel(ig, n, en, edgeInfo);
                }
            } else {
                // A node with nothing to expand still gets its program-definition edge through
                // handleHigherLevel with no target.
                links += handleHigherLevel(ig, n, null, null);
            }

        }
        L.debug("MGUtil:endbuild {} ms", (System.currentTimeMillis() - start));
        L.debug("MGUtil:statistics: {}", ig.printStatistics());
        // links counts the program-definition and program-level edges added by handleHigherLevel.
        L.debug("addEdge calls {}", links);
        return ignoreCancel;
    }

    /**
     * Breadth-first backward search over in-links starting at n; returns true as soon as some
     * link's source node has id fromNodeId. n is never matched itself, because only link sources
     * are tested.
     */
    private static boolean isPathBetween(ImpactGraph ig, Long fromNodeId, Node n) {
        List<Node> toExpand = new ArrayList<>();
        toExpand.add(n);
        boolean found = false;
        Set<Long> processed = new HashSet<>();
        processed.add(n.getId());
        while (!found && !toExpand.isEmpty()) {
            Node cn = toExpand.remove(0);
            List<Long> inEdges = cn.in();
            for (long eId : inEdges) {
                Link link = ig.getLink(eId);
                long fId = link.from();
                if (!processed.contains(fId)) {
                    Node fNode = ig.getNode(fId);
                    if (fromNodeId.equals(fNode.getId())) {
                        found = true;
                        break;
                    }
                    toExpand.add(fNode);
                    processed.add(cn.getId());
                }

            }
        }
        return found;
    }

    /**
     * True when resolveConflict picks one of the given nodes for ev; false for a null or empty
     * list.
     */
    private static boolean alreadyAdded(NodeExpander expander, Value ev, List<Node> addedInToExpand) {
        ev.id();
        if (addedInToExpand != null && !addedInToExpand.isEmpty()) {
            Node en = expander.resolveConflict(addedInToExpand, ev);
            if (en != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called for each path found by computeDatasourceLevel. It acts only on paths that ended
     * without a cycle, or on every path when the graph has no datasource nodes. It joins the first
     * node of the path to the cycle entry node, or else to the last node. E.g. path
     * [(7,-1),(12,e3),(20,e9)] with no cycle gives a DATASOURCE_LEVEL edge 7 -> 20.
     */
    private static void createDatasourceLevelLink(ImpactGraph ig, List<Pair<Long, Long>> nodes, Long cycleNodeId, boolean noDSNode) {
        if (cycleNodeId == null || noDSNode) {
            Long firstId = nodes.get(0).getFirst();
            Long lastId = (cycleNodeId != null) ? cycleNodeId : nodes.get(nodes.size() - 1).getFirst();
            Node last = ig.getNode(lastId);
            // datasource level edges
            List<Long> edges = last.in(ImpactGraph.DATASOURCE_LEVEL);
            // Skips the edge when a DATASOURCE_LEVEL edge from firstId already enters the target,
            // so repeated paths add it only once.
            boolean found = false;
            for (Long eId : edges) {
                Link e = ig.getLink(eId);
                if (e != null && firstId.equals(e.from())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ig.addEdge(ImpactGraph.DATASOURCE_LEVEL, firstId, lastId);
            }
        }
    }

    /**
     * Adds DATASOURCE_LEVEL edges by walking program-level edges forward from each datasource node
     * and each start node. The walk stops at datasource nodes, and each qualifying path becomes
     * one edge from its first node to its end.
     */
    private static void computeDatasourceLevel(ImpactGraph ig, boolean ignoreCancel, IProgressMonitor pmonitor) {
        // Datasource nodes are both walk starts and stop points.
        List<Long> stop = new ArrayList<>();
        List<Long> dsList = new ArrayList<>();
        for (Long dId : ig.getSpecialNodes(ImpactGraph.DATASOURCE_NODE)) {
            dsList.add(dId);
            stop.add(dId);
        }

        L.debug("datasources number: {}", dsList.size());
        // Budget of 100 units plus 100 per datasource node; each walk below asks for a 100-unit
        // child.
        SubMonitor monitor = SubMonitor.convert(pmonitor, 100 + dsList.size() * 100);

        // Taken before start nodes are added, so it reflects datasource nodes only.
        final boolean noDSNode = (dsList.size() == 0);

        // Start nodes also begin walks, without becoming stop points.
        List<Node> l = ig.getStartNodes();
        for (Node node : l) {
            if (!dsList.contains(node.getId())) {
                dsList.add(node.getId());
            }
        }

        // Paths become DATASOURCE_LEVEL edges through createDatasourceLevelLink; extra path info
        // is ignored.
        PathHandler dsph = new PathHandler() {

            @Override
            public void handlePath(List<Pair<Long, Long>> nodes, Pair<Long, Long> entryCycleNode) {
                Long cycleNodeID = (entryCycleNode != null ? entryCycleNode.getFirst() : null);
                createDatasourceLevelLink(ig, nodes, cycleNodeID, noDSNode);
            }

            @Override
            public void addPathInfo(Object o) {
                // nothing
            }
        };

        // Walks follow program-level edges, with cycles found by the program-level detector.
        INodeExpander expander = new ExpandAtProgramLevel();
        IPathCycleDetector detector = new PrgDetector(ig);

        for (Long dNodeId : dsList) {
            List<Long> sNodes = new ArrayList<>();
            sNodes.add(dNodeId);
            // Forward walk from one node. When datasources exist, stop is non-empty, so dead-end
            // paths are not reported; only paths reaching another datasource, or ending in a
            // cycle, reach the handler.
            allPathsDepthFirst(sNodes, ig, true, dsph, null, null, stop, ImpactGraph.PROGRAM_LEVEL, expander, detector, ignoreCancel, monitor.newChild(100));

        }

    }

    /**
     * Fills in, for every program node, how its incoming program-level edges lead to its outgoing
     * ones. It first joins each non-datasource start variable to its program. It then follows
     * low-level edges from each entry variable inside the program to the edges that leave it, and
     * stores the resulting maps on the program node's value.
     */
    private static void computeProgramTransitions(ImpactGraph ig, boolean ignoreCancel, IProgressMonitor pmonitor) {
        SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
        int prgCount = 0;

        // Each start variable with a program-definition edge gets a PROGRAM_LEVEL edge into the
        // program named by its first such edge.
        for (Node sn : ig.getStartNodes()) {
            if (sn.value().type() != ImpactGraph.DATASOURCE_NODE) {
                List<Long> prgDefOut = sn.out(ImpactGraph.PROGRAMDEF_LEVEL);
                if (prgDefOut == null || prgDefOut.isEmpty()) {
                    continue;
                }
                Long defPrg = prgDefOut.get(0);
                Long pgmId = ig.getLink(defPrg).to();
                Map<String, Object> eInfo = new HashMap<>();
                // lowLevel.toId names the start node itself, so this in-edge is grouped under the
                // start variable below; the offsets travel with the edge.
                eInfo.put("lowLevel.toId", sn.getId());
                eInfo.put("memOffset", sn.value().getContext("memOffset"));
                eInfo.put("impactedOffset", sn.value().getContext("impactedOffset"));
                eInfo.put("impactedSize", sn.value().getContext("impactedSize"));

                ig.addEdge(ImpactGraph.PROGRAM_LEVEL, sn.getId(), pgmId, eInfo);

                L.debug("startVar to pgm: {} ---> {}", sn, pgmId);
            }
        }

        // One pass per program node; cancellation is honoured only when partial results were not
        // chosen.
        for (Long pId : ig.getSpecialNodes(ImpactGraph.PROGRAM_NODE)) {
            Node pNode = ig.getNode(pId);
            prgCount++;

            if (!ignoreCancel && monitor.isCanceled()) {
                break;
            }

            // get maps information from ordered sets
            Set<Long> ins = new HashSet<>(pNode.in(ImpactGraph.PROGRAM_LEVEL));
            // Sets remove repeated edge ids taken from the in and out lists.
            Set<Long> outs = new HashSet<>(pNode.out(ImpactGraph.PROGRAM_LEVEL));

            Map<Long, Set<Long>> inVarEdge = new HashMap<>();
            Map<Long, Long> inEdgeVar = new HashMap<>();

            // Groups incoming edges by the in-program variable they reach (lowLevel.toId);
            // inEdgeVar keeps the reverse lookup.
            for (Long eId : ins) {
                Link l = ig.getLink(eId);
                Long vId = (Long) l.info("lowLevel.toId");
                Set<Long> eids = inVarEdge.get(vId);
                if (eids == null) {
                    eids = new HashSet<>();
                    inVarEdge.put(vId, eids);
                }
                eids.add(eId);
                inEdgeVar.put(eId, vId);
            }

            Map<Long, Set<Long>> outVarEdge = new HashMap<>();
            // Groups outgoing edges by the in-program variable they leave from (lowLevel.fromId).
            for (Long eId : outs) {
                Link l = ig.getLink(eId);
                Long vId = (Long) l.info("lowLevel.fromId");
                Set<Long> eids = outVarEdge.get(vId);
                if (eids == null) {
                    eids = new HashSet<>();
                    outVarEdge.put(vId, eids);
                }
                eids.add(eId);
            }

            Map<Long, Set<Long>> inToOut = new HashMap<>();
            Map<Long, Set<Long>> outToIn = new HashMap<>();

            for (Long vId : inVarEdge.keySet()) {
                Set<Long> inEdge = inVarEdge.get(vId);
                for (Long inE : inEdge) {
                    // for each variable is considered the impact of each in
                    // edge --this is programmatically considered all entry
                    // variables, though there could be case where in code not
                    // all variables from the parameter list are impacted, but
                    // there is no way to know that in the graph
                    // XXX i must found if some edge is affected or not depending
                    // on the impacted ranges inE
                    Map<Long, Set<Long>> impacted = getImpactedVarsAtProgramEdge(vId, inE, ig, pId);
                    // impacted maps each in-program variable to the low-level edge ids that leave
                    // the program from it. Only those outgoing program-level edges of that
                    // variable whose lowLevelEdgeId is in the set are kept; e.g. out edges 40 and
                    // 41 with low-level ids 5 and 6, and an impacted set {6}, keep only 41.
                    for (Long outVar : impacted.keySet()) {
                        Set<Long> lowLevelEdges = impacted.get(outVar);
                        Set<Long> outEdge = outVarEdge.get(outVar);

                        // before adding out edges, I must filter to contin only
                        // the one that was impacted.
                        Set<Long> filtered = new HashSet<>();
                        for (long lId : outEdge) {
                            Link link = ig.getLink(lId);
                            if (lowLevelEdges.contains(link.info("lowLevelEdgeId"))) {
                                filtered.add(lId);
                            }
                        }
                        // Both directions are recorded; an in edge whose filtered set is empty
                        // still gets an empty inToOut entry.
                        addInToOut(inToOut, inE, filtered);
                        addOutToIn(outToIn, filtered, inE);
                    }
                }
            }

            // The maps go on a duplicate of the program value, which updateNode then stores; the
            // node is read again afterwards.
            Value v = pNode.value().duplicate();
            v.addContext(PRG_EDGE_MAPPING_IN_TO_OUT, inToOut);
            v.addContext(PRG_EDGE_MAPPING_OUT_TO_IN, outToIn);
            v.addContext("inVarEdge", inVarEdge);
            v.addContext("inEdgeVar", inEdgeVar);
            ig.updateNode(pNode, v);
            pNode = ig.getNode(pNode.getId());

        }
        L.debug("processed programs: {}", prgCount);
    }

    /**
     * add a mapping from an out edge to an in edge.
     * 
     * @param map
     *            is mapping table - from out to in edges
     * @param outList
     *            is out ids list
     * @param inE
     *            is in edge
     */
    private static void addOutToIn(Map<Long, Set<Long>> map, Set<Long> outList, Long inE) {
        // Each out edge in outList gains inE in its set, created on first use; a null list adds
        // nothing.
        Set<Long> iList;
        if (outList != null) {
            for (Long out : outList) {
                iList = map.get(out);
                if (iList == null) {
                    iList = new HashSet<>();
                    map.put(out, iList);
                }
                iList.add(inE);
            }
        } else {
            // this is a dead end, for this moment is not required to mark the
            // fact that there is a dead end as block
        }
    }

    /**
     * add a mapping from an in edge to an out edge.
     * 
     * @param map
     *            is mapping table - from in to out edges
     * @param in
     *            is in edge
     * @param outList
     *            is out edges list
     */
    private static void addInToOut(Map<Long, Set<Long>> map, Long in, Set<Long> outList) {
        // The in edge always gets an entry, left empty when outList is null.
        Set<Long> iList;
        iList = map.get(in);
        if (iList == null) {
            iList = new HashSet<>();
            map.put(in, iList);
        }
        if (outList != null) {
            iList.addAll(outList);
        }
    }

    /**
     * Worklist walk over low-level out edges, starting from a variable and the program-level edge
     * that enters it, carrying the set of impact keys still active. It follows an edge when its
     * ranges overlap the active ones, or when either side lacks ranges. Variables defined in
     * program pId keep the walk going. Any other target is an exit, and the edge is recorded under
     * the variable it leaves. Result: in-program variable id -> ids of exit edges.
     */
    private static Map<Long, Set<Long>> getImpactedVarsAtProgramEdge(Long startVId, Long startEId, ImpactGraph ig, Long pId) {
        Map<Long, Set<Long>> vars = new HashMap<>();
        Set<Triplet<Long, Long, Set<String>>> visited = new HashSet<>();
        List<Triplet<Node, Link, Set<String>>> toExpand = new ArrayList<>();
        Node vNode = ig.getNode(startVId);
        Link vLink = ig.getLink(startEId);
        // Active keys start as the keys of the entering edge's impact map, or null when it has
        // none.
        Set<String> soffs = vLink.info("impact") != null ? ((Map) vLink.info("impact")).keySet() : null;
        toExpand.add(new Triplet<Node, Link, Set<String>>(vNode, vLink, soffs));

        while (toExpand.size() != 0) {
            Triplet<Node, Link, Set<String>> pair = toExpand.remove(0);
            vNode = pair.getFirst();
            vLink = pair.getSecond();
            soffs = pair.getThird();

            // Visits are keyed by node, arriving link and active key set, so one node can be
            // visited again under different keys.
            visited.add(new Triplet<Long, Long, Set<String>>(vNode.getId(), vLink.getId(), soffs));

            Map<String, String> soffMap = (Map<String, String>) vLink.info("impact");
            List<Long> nextEdges = vNode.out();
            for (long lId : nextEdges) {
                Link link = ig.getLink(lId);
                boolean consider = false;
                Map<String, String> offMap = (Map<String, String>) link.info("impact");

                Set<String> offs = new HashSet<>();
                // With ranges on both sides, an edge is followed for each of its keys whose range
                // overlaps any active range, and those keys become the next active set.
                if (soffMap != null && offMap != null) {
                    // soffs should not be null
                    for (String ckey : soffs) {
                        // Active entries give offset and size at comma fields 2 and 3, edge
                        // entries at fields 0 and 1; positions run offset+1 to offset+size. E.g.
                        // "a,b,10,3" gives {11,12,13} and "12,4" gives {13,14,15,16}, which share
                        // 13, so that key is kept.
                        String[] cim = soffMap.get(ckey).split(",");
                        List<Integer> clist = new ArrayList<>();
                        for (int i = 1; i <= Integer.valueOf(cim[3]); i++) {
                            clist.add(Integer.valueOf(Integer.valueOf(cim[2]) + i));
                        }
                        for (String key : offMap.keySet()) {
                            String[] im = offMap.get(key).split(",");
                            List<Integer> list = new ArrayList<>();
                            for (int i = 1; i <= Integer.valueOf(im[1]); i++) {
                                list.add(Integer.valueOf(Integer.valueOf(im[0]) + i));
                            }
                            if (!Collections.disjoint(clist, list)) {
                                offs.add(key);
                                consider = true;
                            }
                        }
                    }
                }
                // else: impact ranges missing on one side, the edge is followed
                else {
                    // Missing ranges on either side follow the edge, passing on all of its keys,
                    // or an empty set when it has none.
                    consider = true;
                    if (offMap != null) {
                        offs.addAll(offMap.keySet());
                    }
                }

                if (consider) {
                    Node nextVar = ig.getNode(link.to());
                    // A (target, link, keys) triple already visited is neither queued nor recorded
                    // as an exit.
                    if (!visited.contains(new Triplet<Long, Long, Set<String>>(nextVar.getId(), link.getId(), offs))) {
                        // keep expanding while nextVar is defined in "this" program
                        List<Long> pDefNode = nextVar.out(ImpactGraph.PROGRAMDEF_LEVEL);
                        // The target's first program-definition edge decides: if it points at pId
                        // the walk continues, otherwise this edge is recorded as leaving the
                        // program from the current variable.
                        if (!pDefNode.isEmpty() && pId.equals(ig.getLink(pDefNode.get(0)).to())) {
                            // variable is used by "this" program
                            Triplet<Node, Link, Set<String>> p = new Triplet<Node, Link, Set<String>>(nextVar, link, offs);
                            // Avoids queuing the same triple twice while it waits.
                            if (!toExpand.contains(p)) {
                                toExpand.add(p);
                            }
                        } else {
                            // variable is not used by "this" program, no expand
                            Set<Long> existent = vars.get(vNode.getId());
                            if (existent == null) {
                                existent = new HashSet<>();
                                vars.put(vNode.getId(), existent);
                            }
                            existent.add(lId);
                        }
                    }
                }
            }
        }
        return vars;
    }

    /**
     * returns program node id and the number of links added for node id.
     * 
     * @param ig
     *            impact graph
     * @param pDefEdges
     *            is edges list - defining program for node id
     * @param nodeId
     *            is node id
     * @param prgName
     *            is program name
     * @param pTypeId
     *            program type id
     * @param prgVId
     *            program vertex id
     */
    private static Long[] handleProgramDefNode(ImpactGraph ig, List<Long> pDefEdges, Long nodeId, String prgName, Integer pTypeId, String prgVId) {
        // Program nodes are shared by name through registerWithKey, so every variable of one
        // program points at one node; e.g. two variables with programName P each get a definition
        // edge to the same node and report 1 link each.
        Long pNodeId = null;
        long links = 0;
        // When the node already has a definition edge, its first edge decides the program and
        // nothing is added.
        if (pDefEdges.size() == 0) {
            // create new link
            pNodeId = ig.getWithKey(prgName);
            Node pNode = null;
            if (pNodeId == null) {
                ProgramValue pv = new ProgramValue(prgName, pTypeId, prgVId);
                pNode = ig.addNode(pv, false);
                pNodeId = pNode.getId();
                ig.registerWithKey(prgName, pNodeId);
            } else {
                pNode = ig.getNode(pNodeId);
            }
            ig.addEdge(ImpactGraph.PROGRAMDEF_LEVEL, nodeId, pNodeId);
            links += 1;
        } else {
            // retrieve from link
            pNodeId = ig.getLink(pDefEdges.get(0)).to();
        }
        return new Long[] { pNodeId, links };

    }

    /**
     * Mirrors one low-level edge at program level. It first makes sure each non-special endpoint
     * with a programName has a program-definition edge. It then adds one PROGRAM_LEVEL edge:
     * between the two program nodes when they differ, none when they are the same, or directly to
     * the variable on any side that has no program. With to null only the source's definition edge
     * is handled. Returns the number of edges added.
     */
    private static long handleHigherLevel(ImpactGraph ig, Node from, Node to, Map<String, Object> lowLevelEdgeInfo) {
        long st = System.currentTimeMillis();
        long links = 0;
        // Special means the value type is not NOTSPECIAL; a non-special node without programName
        // is also treated as special.
        boolean fromSpecial = (from.value().type() != ImpactGraph.NOTSPECIAL);

        // Nodes are read again by id around each graph change instead of reusing the Node objects
        // passed in.
        from = ig.getNode(from.getId());
        List<Long> fromPrg = from.out(ImpactGraph.PROGRAMDEF_LEVEL);
        String pFrom = (String) from.value().getContext("programName");
        Node pFromNode = null;
        Long pFromNodeId = null;
        // order sets
        if (!fromSpecial) {
            if (pFrom != null) {

                String prgVId = from.value().getContext("prog_vertex_id").toString();
                Integer pTypeId = (Integer) from.value().getContext("prg type id");
                Long[] ret = handleProgramDefNode(ig, fromPrg, from.getId(), pFrom, pTypeId, prgVId);
                pFromNodeId = ret[0];
                pFromNode = ig.getNode(pFromNodeId);
                from = ig.getNode(from.getId());
                links += ret[1];
            } else {
                fromSpecial = true;
            }
        }

        if (to != null) {
            to = ig.getNode(to.getId());
            List<Long> toPrg = to.out(ImpactGraph.PROGRAMDEF_LEVEL);
            boolean toSpecial = (to.value().type() != ImpactGraph.NOTSPECIAL);
            String pTo = (String) to.value().getContext("programName");
            // A target without programName counts as special, like the source above.
            if (!toSpecial && pTo == null) {
                toSpecial = true;
            }
            Node pToNode = null;
            Long pToNodeId = null;
            // order sets
            if (!toSpecial) {

                String prgVId = to.value().getContext("prog_vertex_id").toString();
                Integer pTypeId = (Integer) to.value().getContext("prg type id");
                Long[] ret = handleProgramDefNode(ig, toPrg, to.getId(), pTo, pTypeId, prgVId);
                pToNodeId = ret[0];
                pToNode = ig.getNode(pToNodeId);
                to = ig.getNode(to.getId());
                links += ret[1];

                from = ig.getNode(from.getId());
                if (pFromNodeId != null) {
                    pFromNode = ig.getNode(pFromNodeId);
                }

            }

            // now and edge between from -> to can be created at program level

            String edgeToAddDepTypeFWCall = (lowLevelEdgeInfo != null && lowLevelEdgeInfo.get("programCallDirection") != null)
                    ? (lowLevelEdgeInfo.get("programCallDirection")).toString() : null;
            // The impact range map of the low-level edge is carried onto the program-level edge,
            // where getImpactedVarsAtProgramEdge and path walks read it.
            Object impactOffMap = (lowLevelEdgeInfo != null) ? lowLevelEdgeInfo.get("impact") : null;
            if (pFromNodeId != null && pToNodeId != null) {
                // Both ends in the same program: no program-level edge, because the low-level edge
                // stays inside one program.
                if (!pFromNodeId.equals(pToNodeId)) {
                    Map<String, Object> eInfo = new HashMap<>();
                    eInfo.put("lowLevel.fromId", from.getId());
                    eInfo.put("lowLevel.toId", to.getId());
                    eInfo.put("lowLevelEdgeId", lowLevelEdgeInfo.get("lowLevelEdgeId"));
                    eInfo.put("programCallDirection", edgeToAddDepTypeFWCall);
                    if (impactOffMap != null) {
                        eInfo.put("impact", impactOffMap);
                    }
                    // The required-node marker is copied only in the program-to-program case; path
                    // walks then accept this edge only when that node is on the path.
                    if (((lowLevelEdgeInfo.get("REQUIRED_NODE_ID_ON_PATH")) != null)) {
                        eInfo.put("REQUIRED_NODE_ID_ON_PATH", lowLevelEdgeInfo.get("REQUIRED_NODE_ID_ON_PATH"));

                    }

                    Link e = ig.addEdge(ImpactGraph.PROGRAM_LEVEL, pFromNodeId, pToNodeId, eInfo);
                    e = ig.getLink(e.getId());
                    links++;

                    pFromNode = ig.getNode(pFromNode.getId());
                    pToNode = ig.getNode(pToNode.getId());
                }
            } else {
                // This is the case "vars at impacte analysis phase".
                if (pFromNodeId == null && pToNodeId == null) {
                    // Neither end belongs to a program, so the edge joins the two variable nodes
                    // directly.
                    Map<String, Object> eInfo = new HashMap<>();
                    eInfo.put("lowLevel.fromId", from.getId());
                    eInfo.put("lowLevel.toId", to.getId());
                    eInfo.put("lowLevelEdgeId", lowLevelEdgeInfo.get("lowLevelEdgeId"));
                    eInfo.put("programCallDirection", edgeToAddDepTypeFWCall);
                    if (impactOffMap != null) {
                        eInfo.put("impact", impactOffMap);
                    }

                    Link e = ig.addEdge(ImpactGraph.PROGRAM_LEVEL, from.getId(), to.getId(), eInfo);
                    e = ig.getLink(e.getId());
                    links++;
                    from = ig.getNode(from.getId());
                    to = ig.getNode(to.getId());
                } else if (pFromNodeId == null) {
                    // Only the target has a program: the edge runs from the source variable to the
                    // target's program node.
                    Map<String, Object> eInfo = new HashMap<>();
                    eInfo.put("lowLevel.fromId", from.getId());
                    eInfo.put("lowLevel.toId", to.getId());
                    eInfo.put("lowLevelEdgeId", lowLevelEdgeInfo.get("lowLevelEdgeId"));
                    eInfo.put("programCallDirection", edgeToAddDepTypeFWCall);
                    if (impactOffMap != null) {
                        eInfo.put("impact", impactOffMap);
                    }
                    Link e = ig.addEdge(ImpactGraph.PROGRAM_LEVEL, from.getId(), pToNodeId, eInfo);
                    e = ig.getLink(e.getId());
                    links++;
                    from = ig.getNode(from.getId());
                    pToNode = ig.getNode(pToNode.getId());
                } else {
                    // pToNodeId is null
                    Map<String, Object> eInfo = new HashMap<>();
                    // Only the source has a program: the edge runs from the source's program node
                    // to the target variable.
                    eInfo.put("lowLevel.fromId", from.getId());
                    eInfo.put("lowLevel.toId", to.getId());
                    eInfo.put("lowLevelEdgeId", lowLevelEdgeInfo.get("lowLevelEdgeId"));
                    eInfo.put("programCallDirection", edgeToAddDepTypeFWCall);
                    if (impactOffMap != null) {
                        eInfo.put("impact", impactOffMap);
                    }

                    Link e = ig.addEdge(ImpactGraph.PROGRAM_LEVEL, pFromNodeId, to.getId(), eInfo);
                    e = ig.getLink(e.getId());
                    links++;
                    pFromNode = ig.getNode(pFromNode.getId());
                    to = ig.getNode(to.getId());
                }
            }
        }
        // Includes program-definition edges as well as program-level edges.
        return links;
    }

    /**
     * method creates all paths of a graph depending on a ImpacGraph
     * 
     * @param startNodeIds
     *            starting nodes ids
     * @param graph
     *            impact graph
     * @param forward
     *            false for going backward
     * @param ph
     *            path handler
     * @param nh
     *            node handler
     * @param stopValues
     *            is list of values where we stop
     * @param stopNodes
     *            is list of nodes where we stop
     * @param igLevel
     *            is level
     * @param expander
     *            is a node expander
     * @param detector
     *            is a cycle detector
     * @param ignoreCancel
     *            true to go on even if the monitor is canceled
     * @param pmonitor
     *            is a monitor to report progress and cancel execution
     */
    public static void allPathsDepthFirst(final Collection<Long> startNodeIds, final ImpactGraph graph, boolean forward, PathHandler ph, NodeHandler nh,
            final List<? extends Value> stopValues, final List<Long> stopNodes, int igLevel, INodeExpander expander, IPathCycleDetector detector,
            boolean ignoreCancel, IProgressMonitor pmonitor) {
        // Stops at any listed node id or value. The start node is exempt, because the caller
        // checks the stop test only past level 0.
        IStopTest stopTester = new IStopTest() {
            @Override
            public boolean shouldStop(Node node) {
                if ((stopNodes != null && stopNodes.contains(node.getId())) || (stopValues != null && stopValues.contains(node.value()))) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean handlePathOnNoExpand() {
                // Dead-end paths are reported only when no stop nodes or values were given.
                if ((stopValues == null || stopValues.isEmpty()) && (stopNodes == null || stopNodes.isEmpty())) {
                    return true;
                }
                return false;
            }
        };

        SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
        // The whole budget goes to the walk; igLevel is passed through unchanged.
        allPathsDepthFirst(startNodeIds, graph, forward, ph, nh, igLevel, stopTester, expander, detector, null, ignoreCancel, monitor.newChild(100));

    }

    /**
     * method creates all paths of a graph depending on a ImpacGraph
     * 
     * @param startNodeIds
     *            starting nodes ids
     * @param graph
     *            impact graph
     * @param forward
     *            false for going backward
     * @param ph
     *            path handler
     * @param nh
     *            node handler
     * @param igLevel
     *            is level
     * @param stopTester
     *            is a stop tester
     * @param expander
     *            is a node expander
     * @param detector
     *            is a cycle detector
     * @param constraint
     *            adds extra constraint on paths created
     * @param ignoreCancel
     *            true to go on even if the monitor is canceled
     * @param pmonitor
     *            is a monitor to report progress and cancel execution
     */
    public static void allPathsDepthFirst(final Collection<Long> startNodeIds, final ImpactGraph graph, boolean forward, PathHandler ph, NodeHandler nh,
            int igLevel, IStopTest stopTester, INodeExpander expander, IPathCycleDetector detector, IExpandConstraint constraint, boolean ignoreCancel,
            IProgressMonitor pmonitor) {
        // Iterative depth-first enumeration of every path. Each worklist entry holds a node, the
        // edge used to reach it, the path length when it was queued, and the key set from the
        // expander. The path stack is cut back to that length on each pop. A path is reported on a
        // cycle, on a stop node, or at a dead end when the stop test allows it. The same node can
        // be reached again on other paths.
        SubMonitor monitor = SubMonitor.convert(pmonitor, 100);

        List<Quartet<Long, Long, Integer, Set<String>>> toExpand = new ArrayList<>();
        List<Pair<Long, Long>> stack = new ArrayList<>();

        for (Long snId : startNodeIds) {
            // Start entries use -1 as the arriving edge id and level 0.
            toExpand.add(new Quartet<Long, Long, Integer, Set<String>>(snId, -1l, 0, null));
        }

        while (toExpand.size() > 0) {
            // With ignoreCancel true, the monitor is never consulted and the walk always runs to
            // the end.
            if ((!ignoreCancel) && monitor.isCanceled()) {
                toExpand.clear();
                break;
            }
            Quartet<Long, Long, Integer, Set<String>> p = toExpand.remove(0);
            long nId = p.getFirst();
            long eId = p.getSecond();
            Node node = graph.getNode(nId);
            Link edge = graph.getLink(eId);

            String dependencyTypeFWCall = null;
            if (edge != null && (edge.info("programCallDirection")) != null) {

                dependencyTypeFWCall = (edge.info("programCallDirection")).toString();

            }
            int stackLevel = p.getThird();
            // Rebuilds the current path: e.g. an entry queued at level 2 keeps only the first two
            // stack elements before it is pushed.
            while (stack.size() > stackLevel) {
                stack.remove(stack.size() - 1);
            }
            Pair<Long, Long> entry = new Pair<>(nId, eId);
            // Without a detector, a cycle means the node id is already on the path. The cycle is
            // reported with the path and the repeated entry, and the walk does not go past it.
            if ((detector != null && detector.hasCycle(stack, nId, eId)) || (detector == null && pathContains(stack, nId, eId))) {
                if (nh != null) {
                    nh.handle(stack, entry);
                }
                if (ph != null) {
                    ph.handlePath(stack, entry);
                }
                // to get rid of cycles, i should insert at ... I musw
                // insert on lower level
                continue;
            }
            // node is not part of the same path
            stack.add(entry);

            if (nh != null) {
                nh.handle(stack, null);
            }
            // Stop nodes end the path there and are popped at once.
            if (stackLevel > 0 && stopTester.shouldStop(node)) {
                if (ph != null) {
                    ph.handlePath(stack, null);
                }
                stack.remove(stack.size() - 1);
                continue;
            }

            List<Pair<Long, Set<String>>> nextEdges = expander.expand(graph, forward, edge, node, p.getFourth());

            boolean addEdges = false;
            if (nextEdges != null && nextEdges.size() > 0) {

                for (Pair<Long, Set<String>> pair : nextEdges) {
                    Long lId = pair.getFirst();
                    Link edgeToAdd = graph.getLink(lId);
                    // An edge carrying REQUIRED_NODE_ID_ON_PATH is taken only when that node is on
                    // the path; each path element counts as its arriving edge's lowLevel.fromId
                    // when present, else its own node id.
                    if (edgeToAdd.info("REQUIRED_NODE_ID_ON_PATH") != null) {
                        boolean found = false;
                        Long toSearch = (Long) edgeToAdd.info("REQUIRED_NODE_ID_ON_PATH");
                        for (Pair<Long, Long> edgeIdOnPath : stack) {
                            long edgeid = edgeIdOnPath.getSecond();
                            Link edgeOnPath = graph.getLink(edgeid);
                            long llnodeId = (edgeOnPath != null && (edgeOnPath.info("lowLevel.fromId")) != null)
                                    ? ((Long) (edgeOnPath.info("lowLevel.fromId"))).longValue() : edgeIdOnPath.getFirst();
                            if (toSearch.equals(llnodeId)) {
                                // pass trough this node is mandatory to appear
                                // on path a special edge
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            continue;
                        }
                    }
                    // add expanded links
                    Set<String> orids = pair.getSecond();
                    long nextNode = forward ? edgeToAdd.to() : edgeToAdd.from();
                    // fromRid is the id at the start of the arriving edge, and toRid is the id at
                    // the end of the candidate edge. fromRid is read only when the arriving edge
                    // has a call direction, so a start entry never dereferences it.
                    Value edgeFromValue = (edge != null) ? graph.getNode(edge.from()).value() : null;
                    String fromRid = (edge != null) ? edgeFromValue.id() : null;
                    String toRid = graph.getNode(edgeToAdd.to()).value().id();
                    if (constraint != null) {
                        if (constraint.allowExpand(nextNode)) {

                            String edgeToAddDepTypeFWCall = (edgeToAdd.info("programCallDirection")) != null
                                    ? (edgeToAdd.info("programCallDirection")).toString() : null;
                            // An edge is allowed unless both call directions are set, they differ,
                            // and the edge returns to the value it came from; e.g. arriving "FW",
                            // candidate "BW" and fromRid equal to toRid is rejected.
                            boolean add1 = (dependencyTypeFWCall == null || edgeToAddDepTypeFWCall == null || dependencyTypeFWCall.equals(edgeToAddDepTypeFWCall)
                                    || !fromRid.equals(toRid));
                            if (add1) {
                                addEdges = true;

                                // Insertion at the head makes the walk depth-first; of the edges
                                // listed, the last one is explored first.
                                toExpand.add(0, new Quartet<Long, Long, Integer, Set<String>>(nextNode, lId, stack.size(), orids));
                            }
                        }
                    } else {

                        String edgeToAddDepTypeFWCall = (edgeToAdd.info("programCallDirection")) != null
                                ? (edgeToAdd.info("programCallDirection")).toString() : null;
                        boolean add1 = (dependencyTypeFWCall == null || edgeToAddDepTypeFWCall == null || dependencyTypeFWCall.equals(edgeToAddDepTypeFWCall)
                                || !fromRid.equals(toRid));
                        if (add1) {
                            addEdges = true;

                            toExpand.add(0, new Quartet<Long, Long, Integer, Set<String>>(nextNode, lId, stack.size(), orids));
                        }
                    }
                }
            }

            // No child queued means this node ends the path, which is then popped.
            if (!addEdges) {
                if (stopTester.handlePathOnNoExpand() && ph != null) {
                    ph.handlePath(stack, null);
                }
                stack.remove(stack.size() - 1);
            }
        }
        monitor.subTask("");
        monitor.done();
    }

    /**
     * Method creates single path of a graph depending on a ImpacGraph, it does not creates all possible paths, but only one if it is possible
     * 
     * @param startNodeIds
     *            starting nodes ids
     * @param graph
     *            impact graph
     * @param forward
     *            false for going backward
     * @param ph
     *            path handler
     * @param nh
     *            node handler
     * @param igLevel
     *            is level
     * @param stopTester
     *            is a stop tester
     * @param expander
     *            is a node expander
     * @param detector
     *            is a cycle detector
     * @param constraint
     *            adds extra constraint on paths created
     * @param continueAnalysis
     *            true if cancel by user was not invoked
     * @param pmonitor
     *            is a monitor to report progress and cancel execution
     */
    public static void uniquePathDepthFirst(final Collection<Long> startNodeIds, final ImpactGraph graph, boolean forward, PathHandler ph,
            NodeHandler nh, int igLevel, IStopTest stopTester, INodeExpander expander, IPathCycleDetector detector, IExpandConstraint constraint,
            boolean continueAnalysis, IProgressMonitor pmonitor) {
        // Same walk as allPathsDepthFirst, but every (node, edge, key set) triple that has been
        // popped is remembered and never queued again, so branches already explored on an earlier
        // path are skipped. Each entry's VARPARAM edge info is passed to the path handler as it is
        // popped. The monitor is not checked; only continueAnalysis stops the walk.
        SubMonitor monitor = SubMonitor.convert(pmonitor, 100);

        List<Quartet<Long, Long, Integer, Set<String>>> toExpand = new ArrayList<>();
        List<Pair<Long, Long>> stack = new ArrayList<>();
        // Triples already popped; they are checked before queuing, not when popping.
        Set<Triplet<Long, Long, Set<String>>> expanded = new HashSet<>();

        for (Long snId : startNodeIds) {
            toExpand.add(new Quartet<Long, Long, Integer, Set<String>>(snId, -1l, 0, null));
        }

        while (toExpand.size() > 0) {
            // continueAnalysis false ends the walk before any node is handled.
            if ((!continueAnalysis)) {
                toExpand.clear();
                break;
            }
            Quartet<Long, Long, Integer, Set<String>> p = toExpand.remove(0);

            expanded.add(new Triplet<Long, Long, Set<String>>(p.getFirst(), p.getSecond(), p.getFourth()));

            long nId = p.getFirst();
            long eId = p.getSecond();
            Node node = graph.getNode(nId);
            Link edge = graph.getLink(eId);

            String dependencyTypeFWCall = null;
            if (edge != null) {
                if ((edge.info("programCallDirection")) != null) {
                    dependencyTypeFWCall = (edge.info("programCallDirection")).toString();
                }
                // Path info is added for every popped entry that has VARPARAM, including entries
                // that turn out to close a cycle.
                if (ph != null && edge.info("VARPARAM") != null) {
                    ph.addPathInfo(edge.info("VARPARAM"));
                }
            }
            int stackLevel = p.getThird();

            while (stack.size() > stackLevel) {
                stack.remove(stack.size() - 1);
            }

            Pair<Long, Long> entry = new Pair<>(nId, eId);
            if ((detector != null && detector.hasCycle(stack, nId, eId)) || (detector == null && pathContains(stack, nId, eId))) {
                if (nh != null) {
                    nh.handle(stack, entry);
                }
                if (ph != null) {
                    ph.handlePath(stack, entry);
                }
                // to get rid of cycles, i should insert at ... I musw
                // insert on lower level
                continue;
            }
            // node is not part of the same path
            stack.add(entry);

            if (nh != null) {
                nh.handle(stack, null);
            }
            if (stackLevel > 0 && stopTester.shouldStop(node)) {
                if (ph != null) {
                    ph.handlePath(stack, null);
                }
                stack.remove(stack.size() - 1);
                continue;
            }

            List<Pair<Long, Set<String>>> nextEdges = expander.expand(graph, forward, edge, node, p.getFourth());

            boolean addEdges = false;
            if (nextEdges != null && nextEdges.size() > 0) {

                for (Pair<Long, Set<String>> pair : nextEdges) {
                    Long lId = pair.getFirst();
                    Link edgeToAdd = graph.getLink(lId);
                    if (edgeToAdd.info("REQUIRED_NODE_ID_ON_PATH") != null) {
                        boolean found = false;
                        Long toSearch = (Long) edgeToAdd.info("REQUIRED_NODE_ID_ON_PATH");
                        for (Pair<Long, Long> edgeIdOnPath : stack) {
                            long edgeid = edgeIdOnPath.getSecond();
                            Link edgeOnPath = graph.getLink(edgeid);
                            long llnodeId = (edgeOnPath != null && (edgeOnPath.info("lowLevel.fromId")) != null)
                                    ? ((Long) (edgeOnPath.info("lowLevel.fromId"))).longValue() : edgeIdOnPath.getFirst();
                            if (toSearch.equals(llnodeId)) {
                                // pass trough this node is mandatory to appear
                                // on path a special edge
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            continue;
                        }
                    }
                    // add expanded links
                    Set<String> orids = pair.getSecond();
                    long nextNode = forward ? edgeToAdd.to() : edgeToAdd.from();
                    Value edgeFromValue = (edge != null) ? graph.getNode(edge.from()).value() : null;
                    String fromRid = (edge != null) ? edgeFromValue.id() : null;
                    String toRid = graph.getNode(edgeToAdd.to()).value().id();
                    if (constraint != null) {
                        if (constraint.allowExpand(nextNode)) {

                            String edgeToAddDepTypeFWCall = (edgeToAdd.info("programCallDirection")) != null
                                    ? (edgeToAdd.info("programCallDirection")).toString() : null;
                            boolean add1 = (dependencyTypeFWCall == null || edgeToAddDepTypeFWCall == null || dependencyTypeFWCall.equals(edgeToAddDepTypeFWCall)
                                    || !fromRid.equals(toRid));
                            if (add1) {
                                Triplet<Long, Long, Set<String>> triplet = new Triplet<Long, Long, Set<String>>(nextNode, lId, orids);
                                // Triples already popped are skipped; an edge queued twice before
                                // being popped is not caught by this check.
                                if (!expanded.contains(triplet)) {
                                    addEdges = true;

                                    toExpand.add(0, new Quartet<Long, Long, Integer, Set<String>>(nextNode, lId, stack.size(), orids));
                                } else {
                                    L.debug("ignore this posibility to explore, it is explored on a previous path");
                                }
                            }
                        }
                    } else {

                        String edgeToAddDepTypeFWCall = (edgeToAdd.info("programCallDirection")) != null
                                ? (edgeToAdd.info("programCallDirection")).toString() : null;
                        boolean add1 = (dependencyTypeFWCall == null || edgeToAddDepTypeFWCall == null || dependencyTypeFWCall.equals(edgeToAddDepTypeFWCall)
                                || !fromRid.equals(toRid));
                        if (add1) {
                            Triplet<Long, Long, Set<String>> triplet = new Triplet<Long, Long, Set<String>>(nextNode, lId, orids);
                            if (!expanded.contains(triplet)) {
                                addEdges = true;

                                toExpand.add(0, new Quartet<Long, Long, Integer, Set<String>>(nextNode, lId, stack.size(), orids));
                            } else {
                                L.debug("ignore this posibility to explore, it is explored on a previous path");
                            }

                        }
                    }

                }
            }

            if (!addEdges) {
                if (stopTester.handlePathOnNoExpand() && ph != null) {
                    ph.handlePath(stack, null);
                }
                stack.remove(stack.size() - 1);
            }
        }
        monitor.subTask("");
        monitor.done();
    }

    @SuppressWarnings("unused")
    private static void print(List<Triplet<Long, Long, List<Integer>>> stack, ImpactGraph graph) {
    }

    /**
     * Compares absolute byte positions memOffset+impactedOffset+1 to +impactedSize. E.g. from 10+4
     * with size 2 gives {15,16}, and to 15+0 with size 3 gives {16,17,18}; they share 16, so the
     * result is true. Null values give false.
     */
    private static boolean hasImpactIntersection(Value toValue, Value fromValue) {
        if ((toValue != null) && (fromValue != null)) {

            int impactedOffsetFrom = (Integer) fromValue.getContext("impactedOffset") + (Integer) fromValue.getContext("memOffset");
            int impactedSizeFrom = (Integer) fromValue.getContext("impactedSize");

            int impactedOffsetTo = (Integer) toValue.getContext("impactedOffset") + (Integer) toValue.getContext("memOffset");
            int impactedSizeTo = (Integer) toValue.getContext("impactedSize");

            // from -> toImpacted
            // fromImpactd -> toImpactd
            Set<Integer> f = new HashSet<>();
            for (int i = 1; i <= impactedSizeFrom; i++) {
                f.add(impactedOffsetFrom + i);
            }
            Set<Integer> t = new HashSet<>();
            for (int i = 1; i <= impactedSizeTo; i++) {
                t.add(impactedOffsetTo + i);
            }

            List<Integer> listIntersection = new ArrayList<>();
            listIntersection.addAll(f);
            listIntersection.retainAll(t);

            return !Collections.disjoint(t, f);
        }
        return false;
    }

    /**
     * Matches on node id alone, so reaching a node already on the path by a different edge still
     * counts as a cycle; eId is not compared.
     */
    private static boolean pathContains(List<Pair<Long, Long>> path, Long nId, Long eId) {
        boolean contains = false;
        for (Pair<Long, Long> p : path) {
            if (p.getFirst().equals(nId)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

}
