package com.ez.graphs.viewer.odb.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ez.graphs.viewer.odb.ui.DynamicCallContent.ResolutionType;
import com.ez.graphs.viewer.odb.utils.ResolutionUtils;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.override.resolutions.ResolutionsProxy;
import com.ez.mainframe.override.resolutions.model.JournalEntry;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;

import standin.Host;
import standin.ResolutionOverride;

/** The rules the resolution jobs rest on. */
class ResolutionRulesTest {

	static final String PAYROLL = ResolutionsTest.PAYROLL;

	@BeforeAll
	static void startClient() {
		Host.start();
	}

	/** the unsolved call at the line of PAYROLL, or its manual resolution with the programs */
	static Resolution call(String context, int line, String programs) {
		Resolution r = new Resolution();
		r.path = PAYROLL;
		r.line = line;
		r.stmtType = 390;
		r.resType = 5;
		r.index = 1;
		r.contextName = context;
		r.contextPath = PAYROLL;
		return programs == null ? r : ResolutionOverride.manual(r, ResolutionOverride.values(programs, "2"));
	}

	static String names(List<GraphInnerElement> elements) {
		return elements.stream().map(e -> e.getName() + (e.getElems().isEmpty() ? "" : names(e.getElems()))).collect(Collectors.joining(", ", "[", "]"));
	}

	@Test
	void applyingToAStatementThatIsNotThereGives3() {
		ProjectInfo project = new ProjectInfo("EZDEMO", true);
		List<JournalEntry> journal = ResolutionsProxy.getEntries(project);
		assertEquals(3, ResolutionUtils.applyResolution(project, null, call("PAYROLL", 33, "TAXCALC"), "2", true, new NullProgressMonitor()));
		assertEquals(journal, ResolutionsProxy.getEntries(project));
	}

	@Test
	void applyingWhileAnotherClientLocksTheJournalGives1() throws IOException {
		ProjectInfo project = SampleCopy.create("EZLOCK");
		try {
			ResolutionsProxy.file(project, ".lock").getParentFile().mkdirs();
			ResolutionsProxy.file(project, ".lock").createNewFile();
			assertEquals(1, ResolutionUtils.applyResolution(project, null, call("PAYROLL", 34, "TAXCALC"), "2", true, new NullProgressMonitor()));
			assertEquals(Collections.emptyList(), ResolutionsProxy.getEntries(project));
		} finally {
			SampleCopy.drop(project);
		}
	}

	/** the Resolutions tab's provider, listening to the changes of the manager's graphs, with the unsolved call on the edge */
	static ResolutionsContentProvider tab(AnalysisGraphManager manager, TSEdge edge) {
		ResolutionsContentProvider provider = new ResolutionsContentProvider(new ResolutionBasedMouseHook(new EZEntityID()));
		DynamicCallContent content = new DynamicCallContent();
		content.getContent().put(ResolutionType.NOT_RESOLVED, Collections.singletonMap(call("PAYROLL", 34, null), Arrays.asList(edge)));
		provider.setInputTree(Collections.singletonMap("resolutions", content));
		manager.getEventManager().addGraphChangeListener(manager, provider, 524288L);
		return provider;
	}

	@Test
	void aChangedResolutionMovesItsLineToTheGroupOfTheNewOne() {
		AnalysisGraphManager manager = new AnalysisGraphManager();
		TSEGraph graph = (TSEGraph) manager.addGraph();
		TSEdge edge = graph.addEdge((TSENode) graph.addNode(), (TSENode) graph.addNode());
		GraphInnerElement root = (GraphInnerElement) tab(manager, edge).getInputTree();
		assertEquals("[Not resolved (1)[PAYROLL, line 34]]", names(root.getElems()));
		edge.setAttribute("changedResolution", new Pair<Resolution, Resolution>(call("PAYROLL", 34, null), call("PAYROLL", 34, "TAXCALC")));
		assertEquals("[Manually resolved (1)[PAYROLL, line 34]]", names(root.getElems()));
		assertFalse(edge.hasAttribute("changedResolution"));
	}

	@Test
	void aChangeBeforeTheTabIsShownMovesTheLineThatDiffersFromItsOldResolutionOnlyInValues() {
		AnalysisGraphManager manager = new AnalysisGraphManager();
		TSEGraph graph = (TSEGraph) manager.addGraph();
		TSEdge edge = graph.addEdge((TSENode) graph.addNode(), (TSENode) graph.addNode());
		ResolutionsContentProvider provider = tab(manager, edge);
		Resolution automatic = call("PAYROLL", 34, null);
		automatic.values = ResolutionOverride.values("TAXCALC", "2");
		edge.setAttribute("changedResolution", new Pair<Resolution, Resolution>(automatic, call("PAYROLL", 34, "CUSTUPD")));
		GraphInnerElement root = (GraphInnerElement) provider.getInputTree();
		assertEquals("[Manually resolved (1)[PAYROLL, line 34]]", names(root.getElems()));
		assertEquals(Arrays.asList(edge), ((ResolutionElement) root.getElems().get(0).getElems().get(0)).getEdges());
	}

	@Test
	void linesAreNamedByTheirContextAndLineAndSortedSo() {
		Resolution noName = call(null, 40, null);
		ResolutionElement group = new ResolutionElement(ResolutionType.NOT_RESOLVED);
		for (Resolution r : Arrays.asList(call("PAYROLL", 40, null), noName, call("PAYROLL", 34, null), call("CUSTUPD", 90, null))) {
			group.addElem(new ResolutionElement(ResolutionType.NOT_RESOLVED, r, null));
		}
		GraphInnerElement root = new GraphInnerElement();
		root.addElem(group);
		ResolutionsContentProvider provider = new ResolutionsContentProvider(null);
		TreeViewer viewer = new TreeViewer(new Shell(Display.getDefault()));
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(provider.getLabelProvider());
		viewer.setSorter(provider.getSorter());
		viewer.setInput(root);
		viewer.expandAll();
		assertEquals("Not resolved", viewer.getTree().getItem(0).getText());
		assertEquals("[" + PAYROLL + ", line 40, CUSTUPD, line 90, PAYROLL, line 34, PAYROLL, line 40]", Arrays.stream(viewer.getTree().getItem(0).getItems())
				.map(i -> i.getText()).collect(Collectors.toList()).toString());
		viewer.getControl().getShell().dispose();
	}
}
