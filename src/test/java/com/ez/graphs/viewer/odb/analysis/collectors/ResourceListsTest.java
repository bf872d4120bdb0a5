package com.ez.graphs.viewer.odb.analysis.collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.graphs.viewer.odb.analysis.wizard.ProgramsProvider;
import com.ez.graphs.viewer.odb.analysis.wizard.SkipNoVariableEntities;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ArrayListItem;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ListItem;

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
}
