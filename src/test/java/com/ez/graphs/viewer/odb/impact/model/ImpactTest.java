package com.ez.graphs.viewer.odb.impact.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.analysis.wizard.ExcludedResourcesFromImpactGraph;
import com.ez.graphs.viewer.odb.impact.ToDSExpander;
import com.ez.graphs.viewer.odb.impact.model.disk.DiskGraph;
import com.ez.internal.utils.Pair;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;

import standin.GraphDatabase;

/**
 * Impact runs on the sample project, joined as ImpactBaseModelJob joins them: a graph from ConnectionUtils, a DiskGraph
 * in an inst- folder, Impact.doImpact with a ToDSExpander.
 */
class ImpactTest {

	@TempDir
	static Path tmp;

	@BeforeAll
	static void startDatabase() {
		GraphDatabase.ensureStarted();
	}

	static ImpactGraph impact(boolean forward, String resType, List<String> resources, List<Integer> varIds,
			HashMap<String, List<?>> excluded) throws IOException {
		OrientBaseGraph graph = ConnectionUtils.getNoTxGraph(ConnectionUtils.getODBSettings("EZDEMO"));
		File inst = Files.createTempDirectory(tmp, "inst-").toFile();
		File dbFile = new File(inst, "ig");
		PrintWriter results = new PrintWriter(new FileWriter(new File(inst, "impact-results.imx")));
		ImpactGraph ig = new DiskGraph(false, dbFile, results);
		new Impact(graph, null).doImpact(ig, new ToDSExpander(graph, forward), forward, 0, resType, resources, null, varIds,
				null, false, dbFile, excluded, null, new NullProgressMonitor());
		assertTrue(new File(inst, Impact.META_FILE).exists());
		return ig;
	}

	static String name(ImpactGraph ig, long nodeId) {
		Value v = ig.getNode(nodeId).value();
		return v.getVertexName() + "(" + v.getVertexClass() + ")";
	}

	/** the level-1 links reached from the start nodes, as "from -> to" in the direction of the run */
	static Set<String> links(ImpactGraph ig) {
		Set<String> links = new LinkedHashSet<String>();
		List<Node> todo = new ArrayList<Node>(ig.getStartNodes());
		Set<Long> seen = new LinkedHashSet<Long>();
		while (!todo.isEmpty()) {
			Node n = todo.remove(0);
			if (!seen.add(n.getId())) {
				continue;
			}
			for (long lId : n.out(1)) {
				Link l = ig.getLink(lId);
				links.add(name(ig, l.from()) + " -> " + name(ig, l.to()));
				todo.add(ig.getNode(l.to()));
			}
		}
		return links;
	}

	@Test
	void forwardVariableReachesTheOutputDataset() throws IOException {
		ImpactGraph ig = impact(true, "variable", Arrays.asList("WS-A"), null, null);
		assertEquals("[WS-A(Variable)]", startNames(ig));
		Set<String> links = links(ig);
		assertTrue(links.contains("WS-A(Variable) -> WS-B(Variable)"), links.toString());
		assertTrue(links.contains("WS-B(Variable) -> OUTFILE(DDNameProxy)"), links.toString());
		assertTrue(links.contains("OUTFILE(DDNameProxy) -> PAY.OUTPUT(DSName)"), links.toString());
	}

	@Test
	void backwardVariableGoesBackToItsSource() throws IOException {
		ImpactGraph ig = impact(false, "variable", Arrays.asList("WS-B"), null, null);
		Set<String> links = links(ig);
		assertTrue(links.contains("WS-B(Variable) -> WS-A(Variable)"), links.toString());
		assertFalse(links.toString().contains("OUTFILE"), links.toString());
	}

	@Test
	void datasetFlowsIntoTheProgramVariable() throws IOException {
		ImpactGraph ig = impact(true, "dataset", Arrays.asList("PAY.INPUT"), null, null);
		assertEquals("[PAY.INPUT(DSName)]", startNames(ig));
		Set<String> links = links(ig);
		assertTrue(links.contains("PAY.INPUT(DSName) -> WS-E(Variable)"), links.toString());
	}

	@Test
	void sqlFieldAndDalFileFlowIntoVariables() throws IOException {
		Set<String> field = links(impact(true, "sqlField", Arrays.asList("EMPLOYEE:SALARY"), null, null));
		assertTrue(field.contains("SALARY(SQLFieldProxy) -> WS-SALARY(Variable)"), field.toString());
		Set<String> dal = links(impact(true, "dalFile", Arrays.asList("DAL1"), null, null));
		assertTrue(dal.contains("DAL1(DALProxy) -> WS-DAL(Variable)"), dal.toString());
	}

	@Test
	void excludedVariableIsReachedButNotExpanded() throws IOException {
		File exclusions = tmp.resolve("excluded.txt").toFile();
		Files.writeString(exclusions.toPath(), "\nvariable, WS-B, program, PAYROLL\n");
		HashMap<String, List<?>> excluded = ExcludedResourcesFromImpactGraph.readExcludedResFromFile(exclusions.getPath());
		Set<String> links = links(impact(true, "variable", Arrays.asList("WS-A"), null, excluded));
		assertTrue(links.contains("WS-A(Variable) -> WS-B(Variable)"), links.toString());
		assertFalse(links.toString().contains("OUTFILE"), links.toString());
	}

	@Test
	void uniquePathsFollowTheImpact() throws IOException {
		ImpactGraph ig = impact(true, "variable", Arrays.asList("WS-A"), null, null);
		List<List<String>> paths = new ArrayList<List<String>>();
		PathHandler ph = new PathHandler() {
			@Override
			public void handlePath(List<Pair<Long, Long>> path, Pair<Long, Long> entryCycleNode) {
				List<String> p = new ArrayList<String>();
				for (Pair<Long, Long> step : path) {
					p.add(ig.getNode(step.getFirst()).value().getVertexName());
				}
				paths.add(p);
			}

			@Override
			public void addPathInfo(Object pathInfo) {
			}
		};
		List<Long> start = new ArrayList<Long>();
		start.add(ig.getStartNodes().get(0).getId());
		IStopTest never = new IStopTest() {
			@Override
			public boolean shouldStop(Node node) {
				return false;
			}

			@Override
			public boolean handlePathOnNoExpand() {
				return true;
			}
		};
		INodeExpander allLinks = (g, forward, startEdge, toExpand, orids) -> {
			List<Pair<Long, Set<String>>> next = new ArrayList<Pair<Long, Set<String>>>();
			for (long lId : toExpand.out(1)) {
				next.add(new Pair<Long, Set<String>>(lId, null));
			}
			return next;
		};
		MGUtil.uniquePathDepthFirst(start, ig, true, ph, null, 1, never, allLinks, null, null, true, new NullProgressMonitor());
		assertTrue(paths.contains(Arrays.asList("WS-A", "WS-B", "OUTFILE", "PAY.OUTPUT")), paths.toString());
	}

	static String startNames(ImpactGraph ig) {
		List<String> names = new ArrayList<String>();
		for (Node n : ig.getStartNodes()) {
			names.add(name(ig, n.getId()));
		}
		return names.toString();
	}
}
