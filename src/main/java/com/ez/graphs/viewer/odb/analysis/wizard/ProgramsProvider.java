/*
 * Supplies the SQL text that the inherited ProgramOrIncludesDetailProvider logic runs to list
 * programs and include resources, optionally limited to chosen applications. This subclass only
 * overrides the four query getters and passes the wizard to the parent constructor. The program
 * queries return name, ID, an application column and program type, in that order. The
 * application-scoped variants read their application IDs from the temporary table
 * #numeric_param_temp, so that table must be filled before those queries run.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.report.application.ui.wizard.PrepareReportWizard;

/**
 * Programs provider
 * 
 * 
 */
public class ProgramsProvider extends ProgramOrIncludesDetailProvider {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n"
			+ "© Copyright Acme Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";

	/**
	 * Lists programs under their type-0 alias, restricted to ProgramTypeID 1 and OccurID above 0;
	 * the empty third column gives rows the same four columns as the per-application query, with
	 * the ID second.
	 */
	private final static String prgQuery = "SELECT ProgramAliases.AliasName AS ProgramName, Programs.ProgramID, '', ProgramTypeID\r\n"
			+ "FROM       Programs INNER JOIN ProgramAliases ON Programs.ProgramID = ProgramAliases.ProgramId and ProgramAliases.AliasType = 0 \r\n"
			+ "WHERE     (OccurID > 0) AND (ProgramTypeID = 1)\r\n" + "ORDER BY ProgramAliases.AliasName";

	/**
	 * Same four columns as prgQuery, but the third holds the application name, and only programs
	 * reached through a component of ResourceType 5 of an application in #numeric_param_temp are
	 * returned.
	 */
	@Deprecated
	private final static String progsForAppQuery = "SELECT Programs.ProgramName, Programs.ProgramID, Applications.ApplicationName, Programs.ProgramTypeID\r\n"
			+ "FROM (((Applications INNER JOIN AppToComponents ON Applications.ApplicationID = AppToComponents.ApplicationID)\r\n"
			+ "            INNER JOIN  Components ON AppToComponents.ComponentID = Components.ComponentID)\r\n"
			+ "            INNER JOIN  Programs ON Components.ResourceID = Programs.ProgramID)\r\n"
			+ "WHERE (Programs.OccurID > 0) AND (Programs.ProgramTypeID = 1) AND (Components.ResourceType = 5) "
			+ "                 AND (Applications.ApplicationID IN (select ProgramID from #numeric_param_temp)) ORDER BY Programs.ProgramName";

	/**
	 * Returns only two columns, name and PathID, for resources of type 13 with OccurID above 0, so
	 * a row from it has no third or fourth column.
	 */
	protected final String includesQuery = "SELECT  Resources.Name, Occurrences.PathID\r\n"
			+ "FROM    Resources INNER JOIN\r\n" + "              Occurrences ON Resources.OccurID = Occurrences.OccurID\r\n"
			+ "WHERE     (Resources.ResourceType IN (13)) AND (Resources.OccurID > 0)\r\n" + "ORDER BY Resources.Name";

	/**
	 * Unlike includesQuery, it also keeps only resources with IsReferenced = -1 whose program
	 * belongs to a component of type 5 in one of the applications listed in #numeric_param_temp.
	 */
	@Deprecated
	protected final String includesForAppQuery = "SELECT    Resources.Name, Occurrences.PathID, Applications.ApplicationName, ''\r\n"
			+ "FROM    ( ( (AppToComponents INNER JOIN Components ON AppToComponents.ComponentID = Components.ComponentID) \r\n"
			+ "                      INNER JOIN Applications ON AppToComponents.ApplicationID = Applications.ApplicationID) \r\n"
			+ "                      INNER JOIN (Resources \r\n"
			+ "                                  INNER JOIN  Occurrences ON Resources.OccurID = Occurrences.OccurID) ON Components.ResourceID = Occurrences.ProgID)\r\n"
			+ "WHERE     (Resources.ResourceType IN (13)) AND (Resources.OccurID > 0) AND (Resources.IsReferenced = - 1) AND \r\n"
			+ "                  (Components.ResourceType = 5) AND\r\n"
			+ "                  (Applications.ApplicationID IN (select ProgramID from #numeric_param_temp)) \r\n"
			+ "ORDER BY Resources.Name";

	public ProgramsProvider(PrepareReportWizard wizard) {

		super(wizard);
	}

	@Override
	protected String getProgramsQuery() {

		return prgQuery;
	}

	@Override
	protected String getProgramsForAppQuery() {

		return progsForAppQuery;
	}

	@Override
	protected String getIncludesQuery() {

		return includesQuery;
	}

	@Override
	protected String getIncludesForAppQuery() {

		return includesForAppQuery;
	}

}
