package com.ez.graphs.viewer.odb.impact.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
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
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;

import standin.GraphDatabase;
import standin.SampleLoader;

/**
 * Impact runs on the sample project, joined as ImpactBaseModelJob joins them: a graph from ConnectionUtils, a DiskGraph
 * in an inst- folder, Impact.doImpact with a ToDSExpander.
 */
class ImpactTest {

	@TempDir
	static Path tmp;

	/** the store of the last impact() */
	static File dbFile;

	@BeforeAll
	static void startDatabase() {
		GraphDatabase.ensureStarted();
	}

	static ImpactGraph impact(boolean forward, String resType, List<String> resources, List<Integer> varIds,
			HashMap<String, List<?>> excluded) throws IOException {
		return impact(ConnectionUtils.getNoTxGraph(ConnectionUtils.getODBSettings("EZDEMO")), forward, resType, resources, varIds, excluded);
	}

	static ImpactGraph impact(OrientBaseGraph graph, boolean forward, String resType, List<String> resources, List<Integer> varIds,
			HashMap<String, List<?>> excluded) throws IOException {
		File inst = Files.createTempDirectory(tmp, "inst-").toFile();
		dbFile = new File(inst, "ig");
		PrintWriter results = new PrintWriter(new FileWriter(new File(inst, "impact-results.imx")));
		ImpactGraph ig = new DiskGraph(false, dbFile, results);
		new Impact(graph, null).doImpact(ig, new ToDSExpander(graph, forward), forward, 0, resType, resources, null, varIds,
				null, false, dbFile, excluded, null, new NullProgressMonitor());
		assertTrue(new File(inst, Impact.META_FILE).exists());
		return ig;
	}

	/**
	 * PAYROLL with more: WS_X = F(WS_A) where F returns WS_V || G(WS_A) and G returns WS_V2, WS_X2 the second half of
	 * WS_X; CUSTUPD with a group CUST-G holding CUST-G1 and redefined by CUST-R1 and CUST-R2 with numeric fields
	 * across the end of CUST-G1
	 */
	static final String MORE = String.join("\n",
			"v wsX Variable name='WS-X' sid=901 type='7' size=20 memOffset=300 ancestor=0 father=0 level=1",
			"v wsX2 Variable name='WS-X2' sid=902 type='6' size=10 memOffset=310 ancestor=901 father=901 level=2",
			"v wsV Variable name='WS-V' sid=903 type='6' size=5 memOffset=330 ancestor=0 father=0 level=1",
			"v wsV2 Variable name='WS-V2' sid=904 type='6' size=20 memOffset=340 ancestor=0 father=0 level=1",
			"e ChildOf wsX2 wsX", "v cbF CodeBlock name='F'", "v cbG CodeBlock name='G'",
			"v fCall Statement type='ASSIGN' typeId=394", "v fVuX VarUsageInfo bRead=2", "v fExp V", "v fCe callExp", "v fVp varParam",
			"e UsesVar fCall fVuX", "e DefinedBy fVuX wsX", "e UsesExp fCall fExp", "e expPart fExp fCe", "e calledBlock fCe cbF", "e hasVarParam fCe fVp",
			"v fRet Statement type='RETURN' typeId=424", "v fVuV VarUsageInfo bRead=1", "v gExp V", "v gCe callExp", "v gVp varParam",
			"e SinCB fRet cbF", "e UsesVar fRet fVuV", "e DefinedBy fVuV wsV", "e UsesExp fRet gExp", "e expPart gExp gCe", "e calledBlock gCe cbG",
			"e hasVarParam gCe gVp", "v gRet Statement type='RETURN' typeId=424", "v gVuV2 VarUsageInfo bRead=1",
			"e SinCB gRet cbG", "e UsesVar gRet gVuV2", "e DefinedBy gVuV2 wsV2",
			"v custG Variable name='CUST-G' sid=911 type='7' size=20 memOffset=100 ancestor=0 father=0 level=1",
			"v custG1 Variable name='CUST-G1' sid=912 type='6' size=4 memOffset=100 ancestor=911 father=911 level=2",
			"v custR1 Variable name='CUST-R1' sid=913 type='7' size=20 memOffset=100 ancestor=0 father=0 level=1",
			"v custN1 Variable name='CUST-N1' sid=914 type='1' size=4 memOffset=102 ancestor=913 father=913 level=2",
			"v custR2 Variable name='CUST-R2' sid=915 type='7' size=20 memOffset=100 ancestor=0 father=0 level=1",
			"v custN2 Variable name='CUST-N2' sid=916 type='1' size=5 memOffset=105 ancestor=915 father=915 level=2",
			"e ChildOf custG1 custG", "e ChildOf custN1 custR1", "e ChildOf custN2 custR2", "e Redefines custR1 custG", "e Redefines custR2 custG",
			"e HasV PAYROLL wsX", "e HasV PAYROLL wsX2", "e HasV PAYROLL wsV", "e HasV PAYROLL wsV2", "e HasCB PAYROLL cbF", "e HasCB PAYROLL cbG",
			"e VinCB wsX cbPay", "e VinCB wsX2 cbPay", "e VinCB wsV cbF", "e VinCB wsV2 cbG",
			"e HasV CUSTUPD custG", "e HasV CUSTUPD custG1", "e HasV CUSTUPD custR1", "e HasV CUSTUPD custN1", "e HasV CUSTUPD custR2",
			"e HasV CUSTUPD custN2", "e VinCB custG cbCust", "e VinCB custG1 cbCust", "e VinCB custR1 cbCust", "e VinCB custN1 cbCust",
			"e VinCB custR2 cbCust", "e VinCB custN2 cbCust");

	/** the sample and MORE in a database of the test's own (a graph that loaded the records is not the one that reads them) */
	static OrientBaseGraph sampleWithMore() throws IOException {
		OrientGraphNoTx loading = new OrientGraphNoTx("memory:impactmore");
		if (loading.countVertices() == 0) {
			loading.setUseLightweightEdges(false);
			try (InputStream in = new SequenceInputStream(GraphDatabase.class.getResourceAsStream("/standin/ezdemo.graph"),
					new ByteArrayInputStream(("\n" + MORE + "\n").getBytes(StandardCharsets.UTF_8)))) {
				SampleLoader.load(loading, in);
			}
		}
		loading.shutdown();
		return new OrientGraphNoTx("memory:impactmore");
	}

	@Test
	void variablesReturnedByAFunctionAreAllReached() throws IOException {
		Set<String> links = links(impact(sampleWithMore(), false, "variable", Arrays.asList("WS-X"), null, null));
		assertTrue(links.contains("WS-X(Variable) -> WS-V(Variable)"), links.toString());
		assertTrue(links.contains("WS-X(Variable) -> WS-V2(Variable)"), links.toString());
		// the second half of WS-X lies beyond WS-V, but within WS-V2
		links = links(impact(sampleWithMore(), false, "variable", Arrays.asList("WS-X2"), null, null));
		assertTrue(links.contains("WS-X(Variable) -> WS-V2(Variable)"), links.toString());
		assertFalse(links.contains("WS-X(Variable) -> WS-V(Variable)"), links.toString());
	}

	@Test
	void numericFieldsEnlargeTheAncestorsZoneOnce() throws IOException {
		ImpactGraph ig = impact(sampleWithMore(), true, "variable", Arrays.asList("CUST-G1"), null, null);
		Value g = ig.getNode(ig.getLink(ig.getStartNodes().get(0).out(1).get(0)).to()).value();
		assertEquals("CUST-G", g.getVertexName());
		// CUST-N1 ends 6, CUST-N2 10 bytes into CUST-G
		assertEquals(Integer.valueOf(10), g.getContext(Impact.IMPACTED_SIZE));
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
	void diskGraphIsStoredAndReopens() throws IOException {
		ImpactGraph ig = impact(true, "variable", Arrays.asList("WS-A"), null, null);
		Set<String> links = links(ig);
		ig.cacheValue(1, 2, 3);
		ig.close();
		assertTrue(dbFile.exists());
		ImpactGraph reopened = new DiskGraph(true, dbFile, null);
		assertEquals(links, links(reopened));
		assertEquals(Set.of(3L), reopened.getCached(1, 2));
		reopened.close();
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
