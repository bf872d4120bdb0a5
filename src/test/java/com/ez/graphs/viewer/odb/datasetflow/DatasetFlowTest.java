package com.ez.graphs.viewer.odb.datasetflow;

import static com.ez.graphs.viewer.odb.impact.WizardRobot.click;
import static com.ez.graphs.viewer.odb.impact.WizardRobot.onPage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ez.graphs.viewer.odb.impact.WizardRobot;
import com.ez.mainframe.gui.datasetflow.SelectOptionsForDatasetPage;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.report.application.ui.wizard.SelectAbstractProgramsPage;

import standin.DatasetFlowAnalysis;
import standin.Host;

/**
 * The dataset flow as the client starts it: the wizards of DatasetFlowInputsFilter and DatasetFlowSettingsFilter,
 * driven as a user does, then DSFlowModel.doFlow and DSFlowTSGraphBuilder.fillTSGraph; the graph as the example shows it.
 */
class DatasetFlowTest {

	static Display display;

	@BeforeAll
	static void startClient() {
		display = Host.start();
	}

	@AfterEach
	void closeWindows() {
		for (Shell s : display.getShells()) {
			s.close();
		}
	}

	static String flow(String dataset, String direction) {
		DatasetFlowAnalysis analysis = new DatasetFlowAnalysis();
		analysis.setInputs(Arrays.asList(Host.projectInput(new ProjectInfo("EZDEMO", true))));
		new WizardRobot().then(d -> onPage(d, "programs page") && ((SelectAbstractProgramsPage) d.getCurrentPage()).select(dataset) == 1)
				.then(d -> click(d, direction)).then(d -> click(d, "Finish"))
				.then(d -> d.getCurrentPage() instanceof SelectOptionsForDatasetPage && click(d, "Finish")).start(display);
		if (analysis.filterInputs()) {
			analysis.continueAnalysisForLocal();
		}
		return analysis.getText();
	}

	@Test
	void forwardThroughAProgramAUtilityAndAnUnknownProgram() {
		assertEquals("Dataset flow: project EZDEMO, forward, levels all\nDatasets:\n  PAY.INPUT  [input]\n  PAY.OUTPUT\n"
				+ "  PAY.REPORT\n  PAY.SORTED\nFlow:\n  PAY.INPUT -> PAY.OUTPUT\n  PAY.OUTPUT -> PAY.SORTED\n  PAY.SORTED -> PAY.REPORT",
				flow("PAY.INPUT", "Forward"));
	}

	@Test
	void backwardGivesTheReverse() {
		assertEquals("Dataset flow: project EZDEMO, backward, levels all\nDatasets:\n  PAY.INPUT\n  PAY.OUTPUT\n  PAY.SORTED  [input]\n"
				+ "Flow:\n  PAY.INPUT -> PAY.OUTPUT\n  PAY.OUTPUT -> PAY.SORTED", flow("PAY.SORTED", "Backward"));
	}
}
