package com.ez.graphs.viewer.odb.analysis.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ez.common.model.BaseResourceInput;
import com.ez.gdb.core.analysis.inputs.SQLTable;
import com.ez.graphs.viewer.odb.impact.ImpactBaseModelAnalysis;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.dataset.MultipleVSAMInput;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.model.PrgOrIncludeWithPathInput;
import com.ez.report.application.model.ScreenInput;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ArrayListItem;
import com.ez.workspace.model.segments.EZSourceDatasetIDSg;
import com.ez.workspace.model.segments.EZSourceSQLFieldTableIDSg;

import standin.Host;

/** The rules the impact wizard rests on: page routing, the wizard data turned into inputs, which selections apply. */
class ImpactWizardRulesTest {

	static ProjectInfo project;

	@BeforeAll
	static void startClient() {
		Host.start();
		project = new ProjectInfo("EZDEMO", true);
	}

	static ArrayList<BaseMainframeResource4GUI> picked(BaseResourceInput... inputs) {
		ArrayList<BaseMainframeResource4GUI> list = new ArrayList<BaseMainframeResource4GUI>();
		for (BaseResourceInput i : inputs) {
			list.add(new BaseMainframeResource4GUI(i));
		}
		return list;
	}

	/** the analysis context after Finish with the given wizard values, on a project input */
	static ImpactBaseModelAnalysis finish(Object... keysAndValues) throws Exception {
		ImpactBaseModelAnalysis analysis = new ImpactBaseModelAnalysis();
		analysis.setInputs(Arrays.asList(Host.projectInput(project)));
		ImpactInputsFilter filter = new ImpactInputsFilter(analysis.getContextListValue("input_list"), project);
		ImpactGraphWizard wizard = (ImpactGraphWizard) filter.getWizard();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			wizard.set((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		filter.processWizardData(wizard, analysis);
		return analysis;
	}

	static EZEntityID firstInput(ImpactBaseModelAnalysis analysis) {
		return ((List<EZEntityID>) analysis.getContextListValue("inputEntities")).get(0);
	}

	@Test
	void eachResourceKindBecomesInputs() throws Exception {
		ImpactBaseModelAnalysis ds = finish("selected resources", picked(new MultipleVSAMInput("PAY.PARMLIB", "PAYPARM", 16, null)));
		assertEquals("dataset", ds.getContextValue("res_type"));
		assertEquals("PAY.PARMLIB(PAYPARM)", ((EZSourceDatasetIDSg) firstInput(ds).getSegment(EZSourceDatasetIDSg.class)).getDatasetName());

		ImpactBaseModelAnalysis dal = finish("selected resources", picked(new DALFilesInput("DAL1", "#40:0")));
		assertEquals("dalFile", dal.getContextValue("res_type"));
		assertEquals(Collections.singletonMap("DAL1", "#40:0"), dal.getContextValue("dal_ids_key"));

		ImpactBaseModelAnalysis screen = finish("selected resources", picked(new ScreenInput("MAP1", 119, "#41:0")));
		assertEquals("screen", screen.getContextValue("res_type"));
		assertEquals(Collections.singletonMap("MAP1", "#41:0"), screen.getContextValue("bmsproxy_ids_key"));

		ImpactBaseModelAnalysis fields = finish("selectedSQL", picked(new SQLTable("EMPLOYEE")), "selectedDBTableName", "EMPLOYEE",
				"selectedSQLFields", picked(new SQLField("SALARY")));
		assertEquals("sqlField", fields.getContextValue("res_type"));
		EZSourceSQLFieldTableIDSg f = (EZSourceSQLFieldTableIDSg) firstInput(fields).getSegment(EZSourceSQLFieldTableIDSg.class);
		assertEquals("EMPLOYEE:SALARY", f.getSQLTableName() + ":" + f.getSQLFieldName());

		ArrayListItem var = new ArrayListItem();
		var.setStringArray(new String[] { "#30:0", "WS-A", "101", "6", "0", "0", "X(10)", "1", "false", "true", "1", "3", "PAYROLL", "PAYROLL" });
		ImpactBaseModelAnalysis vars = finish("targetSelectionOption", "locVarInPrograms", "selected id",
				picked(new PrgOrIncludeWithPathInput("PAYROLL", 2, 1, "C:/ws/EZDEMO/PAYROLL.pli", "#20:0")),
				"selected variable(s)", new ArrayList<ArrayListItem>(Arrays.asList(var)));
		assertEquals("variable", vars.getContextValue("res_type"));
		assertEquals(Arrays.asList("WS-A"), vars.getContextValue("resource_name_key"));
		assertEquals(Arrays.asList(101), vars.getContextValue("var_ids_key"));
		assertEquals(20, ((byte[]) vars.getContextValue("analysis_hash_key")).length);
	}

	/** a container that shows the page it is told */
	static class Container implements IWizardContainer {
		IWizardPage page;

		@Override
		public IWizardPage getCurrentPage() {
			return page;
		}

		@Override
		public Shell getShell() {
			return null;
		}

		@Override
		public void showPage(IWizardPage page) {
			this.page = page;
		}

		@Override
		public void updateButtons() {
		}

		@Override
		public void updateMessage() {
		}

		@Override
		public void updateTitleBar() {
		}

		@Override
		public void updateWindowTitle() {
		}

		@Override
		public void run(boolean fork, boolean cancelable, org.eclipse.jface.operation.IRunnableWithProgress runnable) {
		}
	}

	static ImpactGraphWizard wizard(List<?> inputs, Object... keysAndValues) {
		ImpactGraphWizard wizard = (ImpactGraphWizard) new ImpactInputsFilter(inputs, project).getWizard();
		wizard.setContainer(new Container());
		for (int i = 0; i < keysAndValues.length; i += 2) {
			wizard.set((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return wizard;
	}

	static String next(ImpactGraphWizard wizard, String from) {
		wizard.getContainer().showPage(wizard.getPage(from));
		IWizardPage next = wizard.getNextPage(wizard.getPage(from));
		return next == null ? null : next.getName();
	}

	static boolean canFinishOn(ImpactGraphWizard wizard, String page) {
		wizard.getContainer().showPage(wizard.getPage(page));
		return wizard.canFinish();
	}

	@Test
	void pagesFollowTheTargetOption() {
		List<EZObjectType> projectInput = Arrays.asList(Host.projectInput(project));
		ImpactGraphWizard ds = wizard(projectInput, "targetSelectionOption", "browseDatasourceType", "datasourceType", ImpactReportMainPage.DATASET);
		assertEquals("resources page", next(ds, "main for impact"));
		assertNull(next(ds, "resources page"));

		ImpactGraphWizard sql = wizard(projectInput, "targetSelectionOption", "browseDatasourceType", "datasourceType", ImpactReportMainPage.SQL_TABLE);
		assertEquals("single sql resource Page", next(sql, "main for impact"));
		assertNull(next(sql, "single sql resource Page"));
		sql.set("selectedSQL", picked(new SQLTable("EMPLOYEE")));
		assertEquals("fields of a table page", next(sql, "single sql resource Page"));
		assertFalse(canFinishOn(sql, "single sql resource Page"));

		ImpactGraphWizard prg = wizard(projectInput, "targetSelectionOption", "locVarInPrograms");
		assertEquals("singleProgOrIncludePage", next(prg, "main for impact"));
		assertFalse(canFinishOn(prg, "singleProgOrIncludePage"));
		prg.set("selected id", new ArrayList<Object>());
		assertEquals("variablesPage", next(prg, "singleProgOrIncludePage"));

		ImpactGraphWizard load = wizard(projectInput, "actionToogle", "loadModel");
		assertEquals("loadModelPage", next(load, "main for impact"));
		assertNull(next(load, "loadModelPage"));
		assertTrue(canFinishOn(load, "loadModelPage"));

		List<EZObjectType> program = Host.entityInputs(project, "program", "PAYROLL");
		List<EZEntityID> entity = Arrays.asList(program.get(0).getEntID());
		assertEquals("variablesPage", next(wizard(entity), "main for impact"));
		List<EZEntityID> variable = Arrays.asList(Host.entityInputs(project, "variable", "PAYROLL", "WS-A").get(0).getEntID());
		ImpactGraphWizard onVariable = wizard(variable);
		assertNull(next(onVariable, "main for impact"));
		assertTrue(canFinishOn(onVariable, "main for impact"));
	}

	@Test
	void filterAcceptsPL1ResourcesOfOneKindOnAProjectWithADatabase() {
		ImpactGraphFilter filter = new ImpactGraphFilter();
		assertTrue(filter.accept(Arrays.asList(Host.projectInput(project))));
		assertFalse(filter.accept(Arrays.asList(Host.projectInput(new ProjectInfo("NODB", true)))));
		assertTrue(filter.accept(Host.entityInputs(project, "program", "PAYROLL")));
		assertFalse(filter.accept(Host.entityInputs(project, "program", "CUSTUPD")));
		assertTrue(filter.accept(Host.entityInputs(project, "variable", "PAYROLL", "WS-A")));
		assertFalse(filter.accept(Host.entityInputs(project, "variable", "CUSTUPD", "CUST-ID")));
		assertTrue(filter.accept(Host.entityInputs(project, "table", "EMPLOYEE")));
		assertFalse(filter.accept(Host.entityInputs(project, "table", "EMPLOYEE", "table", "EMPLOYEE")));
		assertTrue(filter.accept(Host.entityInputs(project, "dataset", "PAY.INPUT")));
		assertFalse(filter.accept(Host.entityInputs(project, "dataset", "PAY.INPUT", "table", "EMPLOYEE")));
		assertTrue(filter.accept(Host.entityInputs(project, "include", "CUSTREC")));
	}
}
