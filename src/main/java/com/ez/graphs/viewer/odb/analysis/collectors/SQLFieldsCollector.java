/*
 * Lists the distinct field names of one named SQL table by querying the relational repository
 * through an EZSourceConnection, and wraps each name as an SQLField for the selection wizard. The
 * constructor builds the complete query once in the inherited resourcesQuery, and collect runs
 * that query and converts the rows into resources.
 */
package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.EZSourceConnectionException;
import com.ez.graphs.viewer.odb.analysis.wizard.SQLField;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.ui.collectors.InputsCollector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLFieldsCollector extends InputsCollector {

	public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
			"Licensed Materials - Property of Example Vendor" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"5737-B16" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"© Copyright Example Vendor 2003, 2016." + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"US Government Users Restricted Rights - Use, duplication or disclosure" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"restricted by GSA ADP Schedule Contract with Example Vendor." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final Logger LOGGER = LoggerFactory.getLogger(SQLFieldsCollector.class);

	private String parameter;
	/**
	 * The query prefix ends inside an open quoted literal; the constructor appends the table name
	 * and the closing quote.
	 */
	private String query = "SELECT SqlFields.FieldName,SqlFields.SqlFieldID FROM SqlFields INNER JOIN SqlTables ON SqlFields.SqlTableID=SqlTables.SqlTableID WHERE Sqltables.Tablename = '";

	/**
	 * For a table name A'B the query ends with Tablename = 'A''B', and a null name becomes the
	 * text "null".
	 */
	public SQLFieldsCollector(String parameter) {
		this.parameter = parameter;
		// quotes are doubled so the table name stays inside the SQL literal
		resourcesQuery = query + String.valueOf(parameter).replace("'", "''") + "'";
	}

	@Override
	public List<BaseResourceInput4GUI> collect(boolean useFilters, Set<String> apps, EZSourceConnection conn) {
		final List<BaseResourceInput4GUI> fieldsList = new ArrayList<BaseResourceInput4GUI>();
		final Set<String> fieldsName = new HashSet<String>();

		String[][] results;
		try {
			final List<String> params = new ArrayList<String>();
			params.add(parameter);
			results = conn.executeSQL(resourcesQuery);

			if (results != null) {
				if (results.length > 0) {
					// Column 0 holds FieldName, and a name repeated across rows keeps only its
					// first occurrence.
					for (final String[] result : results) {
						final String fieldName = result[0];
						if (!fieldsName.contains(fieldName)) {
							final SQLField root = new SQLField(fieldName);
							fieldsList.add(new BaseMainframeResource4GUI(root));
							fieldsName.add(fieldName);
						}
					}
					return fieldsList;
				}
			}
		} catch (final EZSourceConnectionException e) {
			// A connection error is logged, and the method returns the empty list.
			LOGGER.error("connection error", e);
		}
		return fieldsList;
	}

}
