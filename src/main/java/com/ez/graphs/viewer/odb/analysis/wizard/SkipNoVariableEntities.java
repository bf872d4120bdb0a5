/*
 * Filters program or include rows down to those that own variables, using the IDs returned by a
 * query on the Variables table. filterResults asks getValidIds for the matching IDs and ancestors;
 * if that lookup yields nothing, the rows come back unfiltered.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.EZSourceConnectionException;
import com.ez.ezsource.connection.EZSourceNativeException;
import com.ez.internal.utils.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skip no variable entities
 * 
 * 
 */
public class SkipNoVariableEntities implements ProgramOrIncludesDetailFilter {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n"
			+ "© Copyright Acme Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";

	/**
	 * Logger for this class
	 */
	private static final Logger L = LoggerFactory.getLogger(SkipNoVariableEntities.class);

	private final EZSourceConnection bridge;

	public SkipNoVariableEntities(EZSourceConnection bridge) {
		this.bridge = bridge;
	}

	/**
	 * Only variables with IsCopy = 0 count; the second column holds the program's ancestor, which
	 * is used to keep type-8 rows.
	 */
	private static final String queryForPrograms = "select distinct Programs.ProgramID, Programs.ancestor, Programs.ProgramTypeID\r\n"
			+ "	from Programs inner join Variables on Programs.ProgramID = Variables.ProgIDReference\r\n"
			+ "	where Variables.IsCopy = 0";

	/**
	 * The empty second column means includes never yield ancestors, since getValidIds drops empty
	 * values.
	 */
	private static final String queryForIncludes = "select distinct Occurrences.PathID, '', ''\r\n"
			+ "	from Variables inner join Occurrences On Variables.OccurID = Occurrences.OccurID";

	/**
	 * filters the results
	 */
	@Override
	public String[][] filterResults(final String[][] results, final boolean forPrograms) {

		L.debug("filtering results without variables for type: " + (forPrograms ? "programs" : "includes"));

		Pair<List<String>, List<String>> id_anc = null;
		try {
			id_anc = getValidIds(forPrograms);
		} catch (EZSourceNativeException e) {
			L.error("error occured. will not filter", e);
		}
		if (id_anc == null) {
			return results;
		}

		LinkedList<String[]> rez = new LinkedList<String[]>();

		for (String[] row : results) {
			// Column 1 holds the program ID or PathID. With IDs {10, 11} and ancestors {MAIN}, row
			// {X, 10, '', 1} is kept, row {MAIN, 99, '', 8} is kept through the ancestor rule, and
			// row {Y, 99, '', 1} is dropped.
			if (id_anc.getFirst().contains(row[1])){
				rez.add(row);
			}
			// this is not very robust - maybe it needs to be improved
			else{
				if ((row.length > 3) && (row[3].equals("8")) && (id_anc.getSecond().contains(row[0]))){
					rez.add(row);
				}
			}
		}

		return rez.toArray(new String[0][]);
	}

	/**
	 * Gets the valid ids
	 * @return the valid ids
	 */
	private Pair<List<String>, List<String>> getValidIds(boolean forPrograms) {

		// forPrograms => get IDs and ancestors
		// for includes => below query retrieves PathIDs!
		String query = (forPrograms) ? queryForPrograms : queryForIncludes;

		String[][] rez = null;

		try {
			// Any failure of the query is logged and leaves rez null, so the method returns null
			// and the caller skips filtering.
			rez = bridge.executeSQL(query);

		} catch (EZSourceConnectionException ex) {
			L.error("getValidIds()", ex);
		} catch (Exception e) {
			L.error("getValidIds()", e);
		}

		Pair<List<String>, List<String>> ret = null;
		ArrayList<String> listIds = null;
		Set<String> listAncestors = null;

		if (rez != null) {
			ret = new Pair<List<String>, List<String>>();
			listIds = new ArrayList<String>();
			// A set removes repeated ancestors before they are copied into the returned list.
			listAncestors = new HashSet<String>();

			for (String[] row : rez) {
				listIds.add(row[0]);
				if ((row[1] != null) && (!row[1].isEmpty())) {
					listAncestors.add(row[1]);
				}
			}

			ret.setFirst(listIds);
			ret.setSecond(new ArrayList<String>(listAncestors));

			return ret;
		}
		return ret;
	}
}
