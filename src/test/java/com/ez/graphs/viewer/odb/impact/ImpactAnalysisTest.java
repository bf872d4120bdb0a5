package com.ez.graphs.viewer.odb.impact;

import static com.ez.graphs.viewer.odb.impact.WizardRobot.awaitReport;
import static com.ez.graphs.viewer.odb.impact.WizardRobot.choose;
import static com.ez.graphs.viewer.odb.impact.WizardRobot.click;
import static com.ez.graphs.viewer.odb.impact.WizardRobot.onPage;
import static com.ez.graphs.viewer.odb.impact.WizardRobot.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectAbstractProgramsPage;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage;

import standin.Host;
import standin.ImpactReport;

/** The impact analysis as the client starts it: a new analysis, its inputs, execute(); the wizard is driven as a user does. */
class ImpactAnalysisTest {

	static Display display;
	static ProjectInfo project;

	@TempDir
	static Path tmp;

	@BeforeAll
	static void startClient() {
		display = Host.start();
		project = new ProjectInfo("EZDEMO", true);
	}

	@AfterEach
	void closeWindows() {
		for (Shell s : display.getShells()) {
			s.close();
		}
	}

	static ImpactBaseModelAnalysis run(List<EZObjectType> inputs, WizardRobot robot) {
		ImpactBaseModelAnalysis analysis = new ImpactBaseModelAnalysis();
		analysis.setInputs(inputs);
		robot.start(display);
		analysis.execute();
		return analysis;
	}

	static boolean pick(org.eclipse.jface.wizard.WizardDialog d, String page, String... names) {
		if (!onPage(d, page)) {
			return false;
		}
		Object p = d.getCurrentPage();
		return (p instanceof SelectAbstractProgramsPage ? ((SelectAbstractProgramsPage) p).select(names)
				: ((SelectSingleFromListPage) p).select(names)) == names.length;
	}

	static ImpactReport variablesOfPayroll(String... mainPageSteps) {
		WizardRobot robot = new WizardRobot().then(d -> click(d, "Variables in programs"));
		for (String step : mainPageSteps) {
			robot.then(d -> click(d, step));
		}
		run(Arrays.asList(Host.projectInput(project)), robot.then(d -> click(d, "Next >"))
				.then(d -> pick(d, "singleProgOrIncludePage", "PAYROLL")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "variablesPage", "WS-A", "WS-E")).then(d -> click(d, "Finish")));
		return awaitReport(display);
	}

	@Test
	void variablesOfAProgram() {
		ImpactReport impact = variablesOfPayroll();
		String report = impact.getText();
		assertTrue(report.startsWith("Impact report: project EZDEMO, variable, forward"), report);
		assertTrue(report.contains("WS-A[1:10] [PAYROLL] -> WS-B[1:10]  MOVE"), report);
		assertTrue(report.contains("-> PAY.OUTPUT (PAYJOB/STEP1)"), report);
		assertTrue(report.contains("TAXCALC [null] -> P-AMT  program argument"), report);
		assertTrue(report.contains("WS-E[1:10] [PAYROLL] -> PAY-ID[1:5]  MOVE"), report);
		// the one call, PAYROLL -> TAXCALC, once, though later paths follow the path that took it
		List<?> calls = (List<?>) ((Map<?, ?>) impact.getContextValue("REPORT_INFO")).get("progCallsInfo");
		assertEquals(1, calls.size());
	}

	@Test
	void variableOfAnInclude() {
		run(Arrays.asList(Host.projectInput(project)), new WizardRobot().then(d -> click(d, "Variables in includes")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "singleProgOrIncludePage", "CUSTREC")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "variablesPage", "CUST-ID")).then(d -> click(d, "Finish")));
		String report = awaitReport(display).getText();
		assertTrue(report.contains("CUST-ID[1:6] [CUSTUPD] -> CUST-NAME"), report);
	}

	@Test
	void backwardFromAVariableEntity() {
		List<EZObjectType> inputs = Host.entityInputs(project, "variable", "PAYROLL", "WS-B");
		run(inputs, new WizardRobot().then(d -> click(d, "Backward")).then(d -> click(d, "Finish")));
		String report = awaitReport(display).getText();
		assertTrue(report.startsWith("Impact report: project EZDEMO, variable, backward"), report);
		assertTrue(report.contains("WS-B[1:10] [PAYROLL] -> WS-A[1:10]"), report);
		assertFalse(report.contains("OUTFILE"), report);
	}

	@Test
	void datasetWithADepthLimit() {
		run(Arrays.asList(Host.projectInput(project)), new WizardRobot().then(d -> choose(d, "Dataset"))
				.then(d -> click(d, "Limit the depth to")).then(d -> type(d, "Limit the depth to", "1")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "resources page", "PAY.INPUT")).then(d -> click(d, "Finish")));
		String report = awaitReport(display).getText();
		assertTrue(report.startsWith("Impact report: project EZDEMO, dataset, forward"), report);
		assertTrue(report.contains("-> WS-E"), report);
		assertFalse(report.contains("PAY-REC"), report);
	}

	@Test
	void sqlFieldsOfATable() {
		run(Arrays.asList(Host.projectInput(project)), new WizardRobot().then(d -> choose(d, "SQL Table")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "single sql resource Page", "EMPLOYEE")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "fields of a table page", "SALARY")).then(d -> click(d, "Finish")));
		String report = awaitReport(display).getText();
		assertTrue(report.startsWith("Impact report: project EZDEMO, sqlField, forward"), report);
		assertTrue(report.contains("-> WS-SALARY"), report);
		assertFalse(report.contains("WS-EMPNO"), report);
	}

	@Test
	void dalFileAndScreen() {
		run(Arrays.asList(Host.projectInput(project)), new WizardRobot().then(d -> choose(d, "DAL File")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "resources page", "DAL1")).then(d -> click(d, "Finish")));
		assertTrue(awaitReport(display).getText().contains("DAL1"));
		run(Arrays.asList(Host.projectInput(project)), new WizardRobot().then(d -> choose(d, "BMS Map")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "resources page", "SET1-MAP1")).then(d -> click(d, "Finish")));
		String report = awaitReport(display).getText();
		assertTrue(report.startsWith("Impact report: project EZDEMO, screen, forward\nPaths:\nPrograms:"), report);
	}

	@Test
	void excludedResourcesAreNotExpanded() throws Exception {
		File exclusions = tmp.resolve("excluded.txt").toFile();
		Files.writeString(exclusions.toPath(), "variable, WS-B, program, PAYROLL\n");
		List<EZObjectType> inputs = Host.entityInputs(project, "variable", "PAYROLL", "WS-A");
		ImpactBaseModelAnalysis analysis = new ImpactBaseModelAnalysis();
		analysis.setInputs(inputs);
		new WizardRobot().then(d -> {
			((PrepareReportWizard) d.getCurrentPage().getWizard()).set("excludeResFromFile", exclusions.getPath());
			return click(d, "Finish");
		}).start(display);
		analysis.execute();
		String report = awaitReport(display).getText();
		assertTrue(report.contains("-> WS-B"), report);
		assertFalse(report.contains("OUTFILE"), report);
	}

	/** stands for a file picked with Browse..., then presses Browse... again and cancels the file dialog (Escape) */
	static boolean browseAgainAndCancel(org.eclipse.jface.wizard.WizardDialog d, File picked) {
		((PrepareReportWizard) d.getCurrentPage().getWizard()).set("excludeResFromFile", picked.getPath());
		boolean[] browsing = { true };
		display.timerExec(1000, new Runnable() {
			@Override
			public void run() {
				if (browsing[0]) {
					Event key = new Event();
					key.type = SWT.KeyDown;
					key.keyCode = key.character = SWT.ESC;
					display.post(key);
					key.type = SWT.KeyUp;
					display.post(key);
					display.timerExec(1000, this);
				}
			}
		});
		click(d, "Browse...");
		browsing[0] = false;
		return true;
	}

	@Test
	void cancelledBrowseKeepsTheExcludedFile() throws Exception {
		File exclusions = tmp.resolve("excluded.txt").toFile();
		Files.writeString(exclusions.toPath(), "variable, WS-B, program, PAYROLL\n");
		run(Host.entityInputs(project, "variable", "PAYROLL", "WS-A"), new WizardRobot().then(d -> browseAgainAndCancel(d, exclusions))
				.then(d -> click(d, "Finish")));
		String report = awaitReport(display).getText();
		assertFalse(report.contains("OUTFILE"), report);
		run(Arrays.asList(Host.projectInput(project)), new WizardRobot().then(d -> click(d, "Variables in programs"))
				.then(d -> browseAgainAndCancel(d, exclusions)).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "singleProgOrIncludePage", "PAYROLL")).then(d -> click(d, "Next >"))
				.then(d -> pick(d, "variablesPage", "WS-A")).then(d -> click(d, "Finish")));
		report = awaitReport(display).getText();
		assertFalse(report.contains("OUTFILE"), report);
	}

	@Test
	void wrongDepthBlocksFinishAndCancelStopsTheAnalysis() {
		boolean[] blocked = new boolean[1];
		ImpactBaseModelAnalysis analysis = run(Arrays.asList(Host.projectInput(project)), new WizardRobot()
				.then(d -> click(d, "Limit the depth to")).then(d -> type(d, "Limit the depth to", "x"))
				.then(d -> {
					blocked[0] = !d.getCurrentPage().isPageComplete() && d.getCurrentPage() instanceof org.eclipse.jface.dialogs.IMessageProvider
							&& ((org.eclipse.jface.dialogs.IMessageProvider) d.getCurrentPage()).getMessageType() == org.eclipse.jface.dialogs.IMessageProvider.ERROR;
					return click(d, "Cancel");
				}));
		assertTrue(blocked[0]);
		assertNull(analysis.getContextValue("env"));
		assertTrue(Job.getJobManager().isIdle());
	}

	@Test
	void exportedModelLoadsAndRunsAgain() throws Exception {
		System.setProperty("user.home", tmp.toString());
		ImpactReport report = variablesOfPayroll();
		String first = report.getText();
		Job.getJobManager().join(null, null);
		assertTrue(report.export(tmp.resolve("payroll.im").toString()));
		File[] models = tmp.toFile().listFiles((dir, name) -> name.startsWith("payroll-") && name.endsWith(".im"));
		assertEquals(1, models.length);
		assertTrue(new File(models[0].getPath() + "x").length() > 0);
		closeWindows();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp.resolve("other.im").toFile()))) {
			zip.putNextEntry(new ZipEntry("metadata.properties"));
			zip.write("prjName=OTHER\nprjVersion=3\nprjAvatar=other-uuid\nmax.level=0\nresources.nr=0\n".getBytes());
		}
		String[] error = new String[1];
		boolean[] complete = new boolean[2];
		run(Arrays.asList(Host.projectInput(project)), new WizardRobot().then(d -> click(d, "Load a saved model")).then(d -> click(d, "Next >"))
				.then(d -> {
					complete[0] = d.getCurrentPage().isPageComplete();
					return onPage(d, "loadModelPage") && WizardRobot.select(d, "other.im");
				}).then(d -> {
					complete[1] = d.getCurrentPage().isPageComplete();
					return (error[0] = ((WizardPage) d.getCurrentPage()).getErrorMessage()) != null;
				})
				.then(d -> WizardRobot.select(d, models[0].getName()))
				.then(d -> ((PrepareReportWizard) d.getCurrentPage().getWizard()).getValue("loadModelFile") != null && click(d, "Finish")));
		assertEquals(first, awaitReport(display).getText());
		assertEquals("The model was not computed on project EZDEMO (build 1).", error[0]);
		assertFalse(complete[0] || complete[1]); // neither without a model nor with another project's
	}
}
