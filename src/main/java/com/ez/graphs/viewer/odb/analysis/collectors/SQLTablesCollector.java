/*
 * Lists the distinct SQL table names referenced by statements in the relational repository and
 * wraps each one as an SQLTable for the selection wizard. The constructor fixes the query, and
 * collect runs it through the given EZSourceConnection, skipping repeated names.
 */
package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.EZSourceConnectionException;
import com.ez.gdb.core.analysis.inputs.SQLTable;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.ui.collectors.InputsCollector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLTablesCollector extends InputsCollector {

	public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
			"Licensed Materials - Property of Example Vendor" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"5737-B16" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"© Copyright Example Vendor 2003, 2016." + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"US Government Users Restricted Rights - Use, duplication or disclosure" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"restricted by GSA ADP Schedule Contract with Example Vendor." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The query joins tables to statement references and keeps only rows whose ResourceType is 1,
	 * and DISTINCT removes repeated names on the database side.
	 */
	private static final String SQL_TABLES_QUERY = "SELECT DISTINCT SqlTables.TableName FROM SqlTables INNER JOIN StatementReference ON SqlTables.SqlTableID =StatementReference.ResourceID WHERE (StatementReference.ResourceType = 1)";
	private static final Logger LOGGER = LoggerFactory.getLogger(SQLTablesCollector.class);

	/**
	 * The query is stored both in the inherited field and through the setter, and collect reads
	 * the field.
	 */
	public SQLTablesCollector() {
		resourcesQuery = SQL_TABLES_QUERY;
		setResourcesQuery(SQL_TABLES_QUERY);
	}

	@Override
	public List<BaseResourceInput4GUI> collect(boolean useFilters, Set<String> apps, EZSourceConnection conn) {
		final List<BaseResourceInput4GUI> tablesList = new ArrayList<BaseResourceInput4GUI>();
		final Set<String> tablesName = new HashSet<String>();

		try {
			// useFilters and apps do not affect the query; a null or empty result leads to an
			// empty list.
			final String[][] results = conn.executeSQL(resourcesQuery);
			if (results != null) {
				if (results.length > 0) {
					for (final String[] result : results) {
						final String tableName = result[0];
						// The name set checks a second time for repeated names in the result rows
						// before wrapping each one.
						if (!tablesName.contains(tableName)) {
							final SQLTable root = new SQLTable(tableName);
							tablesList.add(new BaseMainframeResource4GUI(root));
							tablesName.add(tableName);
						}
					}
					return tablesList;
				}
			}
		} catch (final EZSourceConnectionException e) {
			// a connection failure yields an empty list
		}
		return tablesList;
	}

}
