package com.ez.graphs.viewer.odb.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ez.graphs.viewer.odb.utils.ResolutionUtils;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.override.resolutions.ResolutionsProxy;
import com.ez.mainframe.override.resolutions.model.JournalEntry;
import com.ez.mainframe.override.resolutions.model.Resolution;

import standin.CallGraphJob;
import standin.Host;
import standin.ResolutionOverride;

/** The resolutions of PAYROLL's dynamic CALL (line 34) as the client shows and changes them, on a copy of the sample. */
class ResolutionsTest {

	static final String PAYROLL = "C:/ws/EZDEMO/PAYROLL.pli";
	static Display display;
	ProjectInfo project;

	@BeforeAll
	static void startClient() {
		display = Host.start();
	}

	@BeforeEach
	void copySample() throws IOException {
		project = SampleCopy.create("EZRES");
	}

	@AfterEach
	void closeWindowsAndDrop() throws IOException {
		for (Shell s : display.getShells()) {
			s.close();
		}
		SampleCopy.drop(project);
	}

	static boolean waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		Host.runWhile(display, () -> !done.getAsBoolean() && System.currentTimeMillis() < end);
		return done.getAsBoolean();
	}

	static String tab(String group) {
		return "Resolutions:\n  " + group + " (1)\n    PAYROLL, line 34\n";
	}

	/** TAXCALC applied to the CALL, as the resolution editor applies it */
	void applyTaxcalc() {
		Resolution call = ResolutionsProxy.getLastApplied(project, PAYROLL, 34, 390, 5, 1, "PAYROLL", PAYROLL, 0, false);
		assertEquals(0, ResolutionUtils.applyResolution(project, null, ResolutionOverride.manual(call, ResolutionOverride.values("TAXCALC", "2")), "2",
				true, new NullProgressMonitor()));
	}

	@Test
	void showsTheDynamicCallNotResolvedAndGoesToItsSource() {
		CallGraphJob job = Host.showCallGraph(display, project, "PAYROLL");
		assertEquals("Call graph of PAYROLL (project EZRES): 3 programs, 2 calls\n  PAYROLL -> TAXCALC: CALL at line 32\n"
				+ "  PAYROLL -> WS-PGM: dynamic CALL (statement type 390) at line 34\n" + tab("Not resolved"), job.render());
		Host.menuEntry(job, Host.line(job, null), "Go to source").run();
		assertTrue(waitFor(() -> Arrays.stream(display.getShells()).anyMatch(s -> s.getText().equals(PAYROLL + ", line 34"))));
	}

	@Test
	void addingAResolutionRewritesTheCallAndMovesTheLine() {
		CallGraphJob job = Host.showCallGraph(display, project, "PAYROLL");
		Host.addResolution(display, job, "TAXCALC");
		assertTrue(job.render().endsWith(tab("Manually resolved")));
		assertEquals(Arrays.asList("TAXCALC"), SampleCopy.calledByTheDynamicCall(project));
		List<JournalEntry> journal = ResolutionsProxy.getEntries(project);
		assertEquals("[PAYROLL line 34 (" + PAYROLL + ") -> [TAXCALC(2)] (manual)]", journal.toString());
	}

	@Test
	void removingAResolutionDeletesItsJournalEntry() {
		applyTaxcalc();
		CallGraphJob job = Host.showCallGraph(display, project, "PAYROLL");
		assertTrue(job.render().endsWith(tab("Manually resolved")));
		Host.removeResolution(project, job);
		assertTrue(job.render().endsWith(tab("Not resolved")));
		assertEquals(Collections.emptyList(), ResolutionsProxy.getEntries(project));
	}

	@Test
	void reassigningAppliesTheValuesOfAnUnusedEntryToTheCall() {
		applyTaxcalc();
		CallGraphJob job = Host.showCallGraph(display, project, "PAYROLL");
		Host.reassignResolution(project, job, "CUSTUPD:1");
		assertTrue(job.render().endsWith(tab("Manually resolved")));
		assertEquals(Arrays.asList("CUSTUPD"), SampleCopy.calledByTheDynamicCall(project));
		assertEquals("[PAYROLL line 34 (" + PAYROLL + ") -> [CUSTUPD(1)] (manual)]", ResolutionsProxy.getEntries(project).toString());
	}
}
