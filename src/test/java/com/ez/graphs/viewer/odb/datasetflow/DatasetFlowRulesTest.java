package com.ez.graphs.viewer.odb.datasetflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.ez.graphs.viewer.odb.utils.DatasetUtils;
import com.ez.mainframe.model.dataset.VSAMInput;
import com.tomsawyer.graphicaldrawing.TSEGraph;

/** The rules the dataset flow rests on: DD names of utilities and unknown programs, flow details, input keys, the report's results. */
class DatasetFlowRulesTest {

	@Test
	void utilityDDNamesPairAnInputWithItsOutput() throws Exception {
		assertEquals(DatasetUtils.SORTIN, DatasetUtils.getSpecial("sortin"));
		assertTrue(DatasetUtils.arePair(DatasetUtils.SORTIN, DatasetUtils.getSpecial("SORTOUT")));
		assertEquals(DatasetUtils.SDSETI + 5, DatasetUtils.getSpecial("SDSETI05"));
		assertTrue(DatasetUtils.arePair(DatasetUtils.SDSETI + 5, DatasetUtils.getSpecial("SDSETO05")));
		assertFalse(DatasetUtils.arePair(DatasetUtils.SDSETI + 5, DatasetUtils.getSpecial("SDSETO06")));
		assertTrue(DatasetUtils.arePair(DatasetUtils.getSpecial("INFILE"), DatasetUtils.getSpecial("OUTFILE")));
		assertEquals(-1, DatasetUtils.getSpecial("SORTEDIN"));
		assertThrows(Exception.class, () -> DatasetUtils.arePair(DatasetUtils.SORTIN, -1));
	}

	@Test
	void unknownProgramsReadInDDsIntoOutDDs() {
		assertTrue(DatasetUtils.isInputForUnknownPgm(true, "SORTEDIN"));
		assertFalse(DatasetUtils.isInputForUnknownPgm(true, "REPORTOUT"));
		assertTrue(DatasetUtils.isInputForUnknownPgm(false, "REPORTOUT"));
		assertTrue(DatasetUtils.arePairForUnknownPgm(true, "SORTEDIN", "REPORTOUT"));
		assertTrue(DatasetUtils.arePairForUnknownPgm(false, "REPORTOUT", "SORTEDIN"));
		assertFalse(DatasetUtils.arePairForUnknownPgm(true, "REPORTOUT", "SORTEDIN"));
		assertTrue(DatasetUtils.arePairForUnknownPgm(true, "SYSUT1", "SYSUT2"));
	}

	@Test
	void storeDataKeepsDistinctDataOnceAndDropsWeakerData() {
		DSFlowResults results = new DSFlowResults();
		Object[] sortStep = { 13, null, "SORTOUT", "SORT", "#42:1", 9 };
		results.storeData("PAY.SORTED", sortStep, "PAY.OUTPUT", true);
		results.storeData("PAY.SORTED", sortStep.clone(), "PAY.OUTPUT", true);
		results.storeData("PAY.SORTED", new Object[] { 13, null, "SORTOUT", null, null, null }, "PAY.OUTPUT", true);
		Set<Object[]> chains = results.getDetails(true).get("PAY.SORTED").get("PAY.OUTPUT").getFirst();
		assertEquals(1, chains.size());
		results.storeData("PAY.SORTED", new Object[] { 13, null, "SORTEDIN", null, null, null }, "PAY.OUTPUT", true);
		assertEquals(2, chains.size());
		assertFalse(results.containsKey("PAY.SORTED", false));
	}

	@Test
	void aReportHasResultsWhenTheFlowGoesOnlyForward() {
		DSFlowResults results = new DSFlowResults();
		results.fwResults.put("PAY.INPUT", Set.of("PAY.OUTPUT"));
		results.bkwResults.put("PAY.INPUT", Set.of());
		DSFlowTSGraphBuilder builder = new DSFlowTSGraphBuilder(null);
		assertTrue(builder.fillTSGraph(Set.of("PAY.INPUT"), results, (TSEGraph) builder.getGraphManager().addGraph(), null));
	}

	@Test
	void prepareInputsKeysAMemberAsNameBarMember() {
		assertEquals(Set.of("PAY.PARMLIB|PAYPARM", "PAY.INPUT"), DSFlowModel.prepareInputs(
				Arrays.asList(new VSAMInput("PAY.PARMLIB", "PAYPARM", 15, null), new VSAMInput("PAY.INPUT", "", 11, null))));
		assertNull(DSFlowModel.prepareInputs(null));
	}
}
