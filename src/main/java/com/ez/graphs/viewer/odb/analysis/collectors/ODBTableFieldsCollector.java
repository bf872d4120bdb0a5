/*
 * Lists the distinct field names of one table stored in the OrientDB graph and wraps each name as
 * an SQLField inside a GUI resource for a selection wizard. doCollect reads SQLFieldProxy records
 * in pages ordered by record id and passes each page to createObjects. createObjects returns the
 * last record id of the page, which becomes the lower bound of the next page, or null, which ends
 * the loop. The connection comes from setODBConnection as a non-transactional graph, and no filter
 * images are offered.
 */
package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.collectors.ODBAbstractCollector;
import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.analysis.wizard.SQLField;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.orientechnologies.orient.core.exception.ODatabaseException;
import com.tinkerpop.blueprints.impls.orient.OrientElement;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODBTableFieldsCollector extends ODBAbstractCollector {

	public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
			"Licensed Materials - Property of Example Vendor" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"5737-B16" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"© Copyright Example Vendor 2003, 2016." + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"US Government Users Restricted Rights - Use, duplication or disclosure" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"restricted by GSA ADP Schedule Contract with Example Vendor." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final Logger LOGGER = LoggerFactory.getLogger(ODBTableFieldsCollector.class);

	/**
	 * The query prefix stops inside an open quoted literal; doCollect adds the escaped table name,
	 * the closing quote, the paging placeholder and the page limit.
	 */
	private String QUERY = "select @rid.asString() as fieldRid, name as fieldName from SQLFieldProxy where tableName= '";

	private String tableName;

	public ODBTableFieldsCollector(String tableName) {
		super();
		this.tableName = tableName;
	}

	@Override
	public List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor pMonitor)
			throws Exception {
		// The monitor has 150 ticks in all, and 100 of them are reported before the first query
		// runs.
		SubMonitor monitor = SubMonitor.convert(pMonitor, 150);
		monitor.setTaskName(Messages.getString(ODBTableFieldsCollector.class, "collectingData.taskName")); //$NON-NLS-1$

		final List<BaseResourceInput4GUI> resources = new ArrayList<>();

		try {
			boolean next = true;
			// The start id is below every real record id, so the first page's "@rid > #-1:-1"
			// condition lets every matching record through.
			String rid = "#-1:-1";
			final Set<Integer> availableTypesForFilters = new HashSet<>();
			monitor.worked(100);
			while (next && !monitor.isCanceled()) {
				// escape the table name so it stays inside the quoted literal
				String partialQuery = QUERY
						+ String.valueOf(tableName).replace("\\", "\\\\").replace("'", "\\'") + "' @@@@@EZLEGACY@@@@ limit " + LIMIT;
				// The placeholder becomes " and @rid > <last rid> ", so each page starts just
				// after the previous one; with rid "#12:40" the next page reads only records after
				// #12:40.
				partialQuery = partialQuery.replace("@@@@@EZLEGACY@@@@",
						rid != null ? " and @rid > " + rid + " " : "");
				super.setPartialQuery(partialQuery);
				final Iterable<OrientElement> results = super.getResults();
				// createObjects returns null when the page was short or the monitor was cancelled,
				// and either case stops the loop.
				rid = createObjects(resources, results, availableTypesForFilters, pMonitor);
				if (rid == null) {
					next = false;
				}
			}
		} catch (final ODatabaseException e) {
			// A database error ends collection, and the pages already gathered are still returned.
			LOGGER.error("odb connection error", e);
		}
		return resources;
	}

	/**
	 * Turns one page into resources and reports where paging should resume. Field names are
	 * deduplicated only within this page, so a name that appears again on a later page yields
	 * another entry. The method returns the last fieldRid only when the page held exactly LIMIT
	 * rows, because more rows may follow. If LIMIT were 3, a 2-row page would return null and end
	 * paging.
	 */
	private String createObjects(List<BaseResourceInput4GUI> resources, Iterable<OrientElement> results,
			Set<Integer> availableTypesForFilters, IProgressMonitor pMonitor) {

		final SubMonitor monitor = SubMonitor.convert(pMonitor, 10);

		String ridId = null;
		int count = 0;
		final Set<String> fieldsName = new HashSet<>();
		for (final OrientElement element : results) {
			if (monitor.isCanceled()) {
				// Returning null on cancellation makes the caller stop paging and keep the
				// resources added so far.
				return null;
			}
			OrientVertex vertex = null;
			if (element instanceof OrientVertex) {
				vertex = (OrientVertex) element;
			}
			ridId = vertex.getProperty("fieldRid");
			final String fieldName = vertex.getProperty("fieldName");
			if (!fieldsName.contains(fieldName)) {
				final SQLField root = new SQLField(fieldName);
				resources.add(new BaseMainframeResource4GUI(root));
				fieldsName.add(fieldName);
			}
			count++;
		}
		if (count < LIMIT) {
			ridId = null;
		}
		return ridId;
	}

	@Override
	public List<ImageObj4Wizard> getAvailableImages() {
		// No type images are offered for field selection.
		return null;
	}

	@Override
	public OrientExtendedGraph setODBConnection(Properties env) {
		return ConnectionUtils.getNoTxGraph(env);
	}

}
