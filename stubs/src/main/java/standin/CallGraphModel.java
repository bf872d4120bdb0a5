// Stand-in for the EZ Source client's call-graph model (the client extends the plug-in's ResolutionBasedGraphModel):
// puts a program and the programs its CALL statements call into the graph through the base's own initGraph,
// getOrCreateTSNode and makeCallExtEdge (a call whose program is not known goes to a node named as its usage), marks
// each call edge with the statement type (STMT_TYPE) of its statements, then runs postLoadGraph.
package standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.SubMonitor;

import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.ui.DynamicCallContent;
import com.ez.graphs.viewer.odb.ui.ResolutionBasedGraphModel;
import com.ez.graphs.viewer.odb.utils.Utils;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSENode;

public class CallGraphModel extends ResolutionBasedGraphModel {

	private final String program;
	private OrientGraphNoTx db;

	public CallGraphModel(ProjectInfo project, String program) {
		ezsourcePrj = project;
		this.program = program;
	}

	@Override
	protected OrientExtendedGraph getOrientDbg() {
		return db;
	}

	@Override
	protected OrientExtendedGraph getOrientDbg(String prjName) {
		return db;
	}

	public void load(SubMonitor monitor) {
		db = ConnectionUtils.getNoTxGraph(ConnectionUtils.getODBSettings(ezsourcePrj.getName()));
		initGraph();
		graph.setAttribute(ALL_TS_NODES_MAP, new HashMap<String, TSENode>());
		graph.setAttribute("MAINFRAME_PROJECT_ID_SG", new EZSourceProjectIDSg(ezsourcePrj));
		Vertex prg = db.getVertices("Program.name", program).iterator().next();
		TSENode caller = getOrCreateTSNode(prg.getVertices(Direction.IN, "ProxyFor").iterator().next(), null, true);
		caller.setAttribute(DynamicCallContent.PROGRAM_NAME_KEY, program);
		for (Vertex stmt : prg.getVertices(Direction.OUT, "HasS")) {
			for (Vertex usage : stmt.getVertices(Direction.OUT, "UsesPUI")) {
				Iterator<Vertex> called = usage.getVertices(Direction.OUT, "PUIResourceLink").iterator();
				TSENode target = called.hasNext() ? getOrCreateTSNode(called.next(), null, true)
						: getOrCreateNodeNoVertex((String) usage.getProperty("name"), "Program");
				Object type = stmt.getProperty("typeId");
				Set<String> stmts = Collections.singleton(stmt.getId().toString());
				TSEEdge e = makeCallExtEdge(caller, target, stmts, type == null ? null : type.toString());
				if (e == null) {
					e = edge(caller, target);
					Utils.addStmtRidsForEdge(e, stmts);
				}
				if (type != null) {
					e.setAttribute(Utils.STATEMENT_TYPE_ATTRIBUTTE, type.toString());
				}
			}
		}
		postLoadGraph(monitor);
	}

	private static TSEEdge edge(TSENode source, TSENode target) {
		for (Object e : source.outEdges()) {
			if (((TSEdge) e).getTargetNode() == target) {
				return (TSEEdge) e;
			}
		}
		return null;
	}

	/** the program's calls, one line each: caller -> called, kind of call, lines */
	@SuppressWarnings("unchecked")
	public String describe() {
		StringBuilder sb = new StringBuilder("Call graph of ").append(program).append(" (project ").append(ezsourcePrj.getName())
				.append("): ").append(graph.numberOfNodes()).append(" programs, ").append(graph.numberOfEdges()).append(" calls\n");
		for (TSEEdge e : (List<TSEEdge>) graph.edges()) {
			if (e.getAttributeValue("FILE") == null) {
				computeFileAttribute(e);
			}
			Set<Integer> lines = new TreeSet<Integer>();
			for (TextSelectionInFile loc : (Set<TextSelectionInFile>) e.getAttributeValue("FILE")) {
				lines.add(loc.getBounds()[0]);
			}
			sb.append("  ").append(e.getText()).append(": ").append(considerStmtAsDynamic(e) ? "dynamic CALL (statement type "
					+ e.getAttributeValue(Utils.STATEMENT_TYPE_ATTRIBUTTE) + ")" : "CALL").append(lines.size() > 1 ? " at lines " : " at line ")
					.append(lines.toString().replaceAll("[\\[\\]]", "")).append('\n');
		}
		return sb.toString();
	}

	@Override
	public void dispose() {
		super.dispose();
		db.shutdown();
	}
}
