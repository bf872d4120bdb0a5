package com.ez.graphs.viewer.odb.analysis.collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.analysis.wizard.ProgramsProvider;
import com.ez.graphs.viewer.odb.analysis.wizard.SkipNoVariableEntities;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.model.PrgOrIncludeWithPathInput;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ArrayListItem;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ListItem;

import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;

import standin.GraphDatabase;

/** The resource lists of the wizard pages, from the relational repository and the graph, as a page asks for them. */
class ResourceListsTest {

	static EZSourceConnection conn;

	@BeforeAll
	static void open() {
		conn = new EZSourceConnection("EZDEMO");
		GraphDatabase.ensureStarted();
		Display.getDefault();
	}

	static List<String> names(List<?> found) {
		List<String> names = new ArrayList<String>();
		for (Object o : found) {
			names.add(o instanceof ArrayListItem ? ((ArrayListItem) o).getStringArray()[0] : ((BaseResourceInput4GUI) o).getObject().getName());
		}
		return names;
	}

	@Test
	void sqlTablesUsedByStatementsAndTheirFields() {
		assertEquals(Arrays.asList("EMPLOYEE"), names(new SQLTablesCollector().collect(false, null, conn)));
		assertEquals(Arrays.asList("EMPNO", "SALARY"), names(new SQLFieldsCollector("EMPLOYEE").collect(false, null, conn)));
		assertEquals(Arrays.asList(), names(new SQLFieldsCollector("NOPE").collect(false, null, conn)));
		assertEquals(Arrays.asList(), names(new SQLFieldsCollector("EMPLOYEE' OR '1'='1").collect(false, null, conn)));
	}

	static List<ListItem> programsOrIncludes(String option, boolean skipNoVariable) {
		PrepareReportWizard wizard = new PrepareReportWizard();
		wizard.set("targetSelectionOption", option);
		ProgramsProvider provider = new ProgramsProvider(wizard);
		if (skipNoVariable) {
			provider.setFilter(new SkipNoVariableEntities(conn));
		}
		return provider.getItems(conn, new NullProgressMonitor());
	}

	@Test
	void programsAndIncludesWithoutVariablesAreLeftOut() {
		assertEquals(Arrays.asList("CUSTRPT", "CUSTUPD"), names(programsOrIncludes("locVarInPrograms", false)));
		assertEquals(Arrays.asList("CUSTUPD"), names(programsOrIncludes("locVarInPrograms", true)));
		assertEquals(Arrays.asList("CUSTREC", "PAYCONST"), names(programsOrIncludes("locVarInIncludes", false)));
		assertEquals(Arrays.asList("CUSTREC"), names(programsOrIncludes("locVarInIncludes", true)));
	}

	@Test
	void jobsAndTransactionsOfTheGraph() throws Exception {
		assertEquals(Arrays.asList("PAYJOB"), names(new ODBJobCollector().collect(false, null, "EZDEMO", new NullProgressMonitor())));
		ODBTransactionCollector transactions = new ODBTransactionCollector();
		List<?> found = transactions.collect(false, null, "EZDEMO", new NullProgressMonitor());
		assertEquals(Arrays.asList("PAYT"), names(found));
		assertEquals(TransactionInput.TRANSACTION_TYPE, ((BaseResourceInput4GUI) found.get(0)).getObject().getTypeCode());
		assertEquals("CICS transaction", transactions.getAvailableImages().get(0).getText());
	}

	static OrientGraphNoTx graph() {
		return ConnectionUtils.getNoTxGraph(ConnectionUtils.getODBSettings("EZDEMO"));
	}

	@Test
	void transactionsOfMoreThanOnePage() throws Exception {
		OrientGraphNoTx g = graph();
		try {
			for (int i = 0; i < ODBTransactionCollector.LIMIT; i++) {
				g.addVertex("class:GenericTranProxy", "name", "GT" + i);
			}
			List<String> found = names(new ODBTransactionCollector().collect(false, null, "EZDEMO", new NullProgressMonitor()));
			assertEquals(ODBTransactionCollector.LIMIT + 1, found.size());
			assertEquals(found.size(), new HashSet<String>(found).size());
		} finally {
			g.command(new OCommandSQL("delete vertex GenericTranProxy where name like 'GT%'")).execute();
			g.shutdown();
		}
	}

	@Test
	void variablesOfAProgramWithADsectVariable() {
		OrientGraphNoTx g = graph();
		Vertex ds = g.addVertex("class:Variable", "name", "DS-REC", "sid", 190, "type", "20", "ancestor", 0, "father", 0, "level", 1, "isFiller", false,
				"isField", false, "posInRecord", 1);
		try {
			Vertex payroll = g.getVertices("Program.name", "PAYROLL").iterator().next();
			g.addEdge(null, payroll, ds, "HasV");
			PrepareReportWizard wizard = new PrepareReportWizard();
			wizard.set("input_type", 0);
			wizard.set("targetSelectionOption", "locVarInPrograms");
			wizard.set("selected id", new ArrayList<Object>(Arrays.asList(new BaseMainframeResource4GUI(
					new PrgOrIncludeWithPathInput("PAYROLL", 2, 1, "C:/ws/EZDEMO/PAYROLL.pli", payroll.getId().toString())))));
			List<String> texts = new ArrayList<String>();
			new VariableDetailProvider(wizard, "EZDEMO").getItems(null, new NullProgressMonitor()).forEach(i -> texts.add(i.getListText()));
			assertTrue(texts.contains("DSECT") && texts.contains("      01 DS-REC") && texts.contains("01 WS-A"), texts.toString());
		} finally {
			g.removeVertex(ds);
			g.shutdown();
		}
	}
}
