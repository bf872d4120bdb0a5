/*
 * Writes computed impact paths as text lines to a Writer: one line for each step between
 * neighbouring path nodes, then a dashed separator. handlePath walks the path from its last
 * element to its first and pairs each element with the one before it. printEntry formats the two
 * nodes, and extraInfo describes the link stored with the first of them, handing statement details
 * to processStmtInfo. Node and link data come from the ImpactGraph, while vertex and edge
 * properties come from the OrientDB graph. Write failures are logged, not thrown.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.internal.utils.Pair;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientEdge;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints a path to a writer.
 */

class PathPrinter implements PathHandler {

	private static final Logger L = LoggerFactory.getLogger(PathPrinter.class);
	/**
	 * When false, handlePath drops any path that ends in a cycle; the five-argument constructor
	 * sets it false.
	 */
	private boolean showCycles;
	/**
	 * Chooses the arrow drawn between nodes and which usage side, from or to, extraInfo reads
	 * first.
	 */
	private boolean forward;
	private Writer writer;
	/**
	 * Used by processStmtInfo to cut source paths; it is the "db" environment property without its
	 * first three characters.
	 */
	private String prjName;
	private OrientExtendedGraph dbg;
	private ImpactGraph ig;

	public PathPrinter(OrientExtendedGraph dbg, ImpactGraph ig, boolean forward, Writer writer, Properties env) {
		this(dbg, ig, forward, false, writer, env);
	}

	public PathPrinter(OrientExtendedGraph dbg, ImpactGraph ig, boolean forward, boolean showCycles, Writer writer,
			Properties env) {
		this.showCycles = showCycles;
		this.forward = forward;
		this.writer = writer;
		// The "db" property must be present and at least three characters long; e.g. "xyzDEMO"
		// gives "DEMO".
		this.prjName = env.getProperty("db").substring(3);
		this.dbg = dbg;
		this.ig = ig;
	}

	/**
	 * Extra path information is accepted and ignored.
	 */
	@Override
	public void addPathInfo(Object pathInfo) {

	}

	@Override
	public void handlePath(List<Pair<Long, Long>> path, Pair<Long, Long> entryCycleNode) {
		// just print the path
		Long cycleNodeId = entryCycleNode != null ? entryCycleNode.getFirst() : null;
		// A non-null entry node means the path closed a cycle. Such a path is either skipped or
		// preceded by a "cycle" line naming that node's value.
		if (cycleNodeId != null) {
			// ignore cycles
			if (!showCycles)
				return;

			write(new StringBuilder("cycle ").append(ig.getNode(cycleNodeId).value()).toString());
		}

		Long n1Id, e1Id, n2Id, e2Id;
		Pair<Long, Long> curr;
		Pair<Long, Long> next;
		// Goes from the last index down to 1, so a path of n elements prints n-1 lines. For a path
		// [A,B,C] the lines are C to B, then B to A, each described by the link paired with its
		// first node. A path of one element or none prints only the separator.
		for (int i = path.size() - 1; i > 0; i--) {
			curr = path.get(i);
			next = path.get(i - 1);
			n1Id = curr.getFirst();
			e1Id = curr.getSecond();
			n2Id = next.getFirst();
			e2Id = next.getSecond();

			String extraInfo = extraInfo(e1Id, forward);
			printEntry(n1Id, n2Id, extraInfo, forward);
		}

		// The separator is written even when no step lines were printed.
		write("------------------------");
	}

	/**
	 * The first node is cast to VertexValue without a check, so it must be vertex-backed; the
	 * second may be any Value.
	 */
	private void printEntry(Long nId1, Long nId2, String extraInfo, boolean forward) {
		Node n1 = ig.getNode(nId1);
		Node n2 = ig.getNode(nId2);
		String sv1 = n1.value().toString();
		String sv2 = n2.value().toString();

		// in case it is a variable print the path and line
		VertexValue vvn1 = (VertexValue) n1.value();
		Value vvn2 = n2.value();
		OrientVertex vn1 = vvn1.asVertex(dbg);

		// values of v1 and v2
		Integer v1sLine = null;
		Integer v2sLine = null;
		String v1Path = null;
		String v2Path = null;
		Integer iOff1 = null, iOff2 = null, iSize1 = null, iSize2 = null;

		// constructed strings
		String v1S = null;
		String v2S = null;

		// patch for path strings
		String p1S = "(nopath)";
		String p2S = "(nopath)";

		// For Variable vertices the impacted range comes from the value's context and the file and
		// line come from the first outgoing SourceInfo edge. Both context entries must be set;
		// with impactedOffset 4 and impactedSize 3 the label reads name[4:6].
		if (vn1.getProperty("@class").equals("Variable")) {
			Integer varSize = vn1.getProperty("size");
			Integer varMemOffset = vn1.getProperty("memOffset");
			iOff1 = vvn1.getContext("impactedOffset");
			iSize1 = vvn1.getContext("impactedSize");
			OrientEdge si = (OrientEdge) vn1.getEdges(Direction.OUT, "SourceInfo").iterator().next();
			v1Path = si.getVertex(Direction.IN).getProperty("full");
			v1sLine = si.getProperty("sLine");
			v1S = String.format("%s[%d:%d]", sv1, iOff1, iOff1 + iSize1 - 1);
			p1S = String.format("%s[%d]", v1Path, v1sLine);
		} else {
			v1S = sv1;
		}

		OrientVertex vn2 = (vvn2 instanceof VertexValue) ? ((VertexValue) vvn2).asVertex(dbg) : null;
		if (vn2 != null && vn2.getProperty("@class").equals("Variable")) {
			Integer varSize = vn2.getProperty("size");
			Integer varMemOffset = vn2.getProperty("memOffset");

			iOff2 = vvn2.getContext("impactedOffset");
			iSize2 = vvn2.getContext("impactedSize");
			OrientEdge si = (OrientEdge) vn2.getEdges(Direction.OUT, "SourceInfo").iterator().next();
			v2Path = si.getVertex(Direction.IN).getProperty("full");
			v2sLine = si.getProperty("sLine");
			v2S = String.format("%s[%d:%d]", sv2, iOff2, iOff2 + iSize2 - 1);
			p2S = String.format("%s[%d]", v2Path, v2sLine);
		} else if (vn2 != null && vn2.getProperty("@class").equals("DDCard")) {
			String dsname = vvn2.getContext("dsName");
			String jobStep = vvn2.getContext("job/step");
			v2S = new StringBuilder(String.valueOf(dsname)).append("(").append(jobStep).append(")").toString();
		} else {
			v2S = sv2;
		}

		// keep only the tail of long path strings
		if (p1S.length() > 37)
			p1S = new StringBuilder("...").append(p1S.substring(p1S.length() - 37)).toString();
		if (p2S.length() > 37)
			p2S = new StringBuilder("...").append(p2S.substring(p2S.length() - 37)).toString();

		// %40s pads the left label on its left and %-40s pads the right label on its right, so the
		// arrows line up in one column; longer labels are not cut.
		write(String.format("%40s %s %-40s : %s", v1S, (forward ? "-->" : "<--"), v2S, extraInfo));
	}

	/**
	 * Picks the description by the link's "link" entry, which must be present. ProxyFor and
	 * Argument links show program and argument number, and DDCard associations show the card.
	 * Dataset flows show job/step, cards and the statements at both ends, and any other link shows
	 * the statement reached through its graph edge.
	 */
	private String extraInfo(Long lId, boolean direct) {
		StringBuilder info = new StringBuilder();
		Link l = ig.getLink(lId);
		String link = (String) l.info("link");
		if (link.equals("ProxyFor")) {
			String prg = (String) l.info("program");
			Integer pos = (Integer) l.info("argument#");
			info.append("called program:").append(prg).append(", arg#: ").append(pos);
		} else if (link.equals("Argument")) {
			String prg = (String) l.info("program");
			Integer pos = (Integer) l.info("argument#");
			info.append("calling program:").append(prg).append(", arg#: ").append(pos);
		} else if (link.equals("DDCard association")) {
			String ddcard = (String) l.info("DDCard");
			info.append("DDCard association:").append(ddcard);
		} else if (link.equals("DatasetFlow")) {
			info.append(new StringBuilder("job/step ").append(l.info("job/step")).toString());
			info.append(new StringBuilder(" | DDCards ").append(l.info("DDCard")).toString());
			info.append(" | ");
			// find the statements invoked
			String lbl1 = direct ? "fromfileusage" : "tofileusage";
			String lbl2 = direct ? "tofileusage" : "fromfileusage";
			// Statements are added only when both usages exist; otherwise the text ends with " |
			// ".
			if (l.info(lbl1) != null && l.info(lbl2) != null) {
				processStmtInfo((Vertex) l.info(lbl1), link, info);
				info.append(" --> ");
				processStmtInfo((Vertex) l.info(lbl2), link, info);
			}
		} else {
			// other links refer to their graph edge by ORID
			Object eid = l.info("edgeORID");
			// Without an edge ORID there is no usage vertex, and processStmtInfo writes only the
			// link name.
			Vertex vu = eid == null ? null
					: (Vertex) dbg.getEdge(eid).getProperty(direct ? "fromUsage" : "toUsage");
			processStmtInfo(vu, link, info);
		}

		return info.toString();
	}

	/** appends the statement type and source location of a usage vertex */
	private void processStmtInfo(Vertex vu, String link, StringBuilder info) {
		String stmtType = null;
		String path = null;
		Integer line = null;
		Integer col = null;
		// A usage vertex must have an outgoing SourceInfo edge and an incoming Uses edge; only the
		// first of each is read.
		if (vu != null) {
			Edge si = vu.getEdges(Direction.OUT, "SourceInfo").iterator().next();
			Vertex stmt = vu.getVertices(Direction.IN, "Uses").iterator().next();
			stmtType = stmt.getProperty("type");
			path = si.getVertex(Direction.IN).getProperty("full");
			// show the path from the project name on, then only its tail
			int idxPrj = path.indexOf(prjName);
			path = path.substring(path.indexOf("|", idxPrj));
			if (path.length() > 40)
				path = new StringBuilder("...").append(path.substring(path.length() - 40)).toString();
			line = si.getProperty("sLine");
			col = si.getProperty("sCol");
		}

		// A known statement type replaces the link name. A location is added only when both path
		// and line are known, and a missing column prints as "null".
		info.append(stmtType == null ? link : stmtType);
		if (path != null && line != null) {
			info.append(" ").append(path).append("[").append(line).append(":").append(col).append("]");
		}

	}

	/**
	 * Adds a newline to each string, and a null string prints as "null". An IOException is logged,
	 * so later lines are still attempted; the writer is not flushed here.
	 */
	private final void write(String str) {
		try {
			writer.write(new StringBuilder(String.valueOf(str)).append("\n").toString());
		} catch (IOException ex) {
			L.error("while writting data: ", ex);
		}
	}

}
