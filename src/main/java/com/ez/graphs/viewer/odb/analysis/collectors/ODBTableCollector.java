package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.gdb.core.analysis.inputs.SQLTable;
import com.ez.gdb.core.collectors.ODBAbstractCollector;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.orientechnologies.orient.core.exception.ODatabaseException;
import com.tinkerpop.blueprints.impls.orient.OrientElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Select all tables.
 *
 * @see SQLTable
 */
public class ODBTableCollector extends ODBAbstractCollector {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n" + "5737-B16\n"
			+ "\u00a9 Copyright Examplesoft Corp. 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(ODBTableCollector.class);

	private String QUERY = new StringBuilder("select @rid.asString() as trid, name as tableName from SQLTableProxy @@@@@EZLEGACY@@@@ ") //$NON-NLS-1$
			.append("limit ").append(LIMIT).toString();

	@SuppressWarnings("rawtypes")
	@Override
	public List doCollect(boolean useFilters, Set apps, String prjName, IProgressMonitor pMonitor) throws Exception {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 150);
		monitor.setTaskName(Messages.getString(ODBTableCollector.class, "collectingData.taskName"));

		List<BaseResourceInput4GUI> resources = new ArrayList<BaseResourceInput4GUI>();

		try {

			boolean next = true;
			String rid = "#-1:-1"; //$NON-NLS-1$
			Set<String> res = new HashSet<String>();
			monitor.worked(100);
			while (next && !monitor.isCanceled()) {

				String partialQuery = QUERY.replace("@@@@@EZLEGACY@@@@", (rid != null) ? //$NON-NLS-1$
						new StringBuilder(" where @rid > ").append(rid).append(" ").toString() : ""); //$NON-NLS-1$

				super.setPartialQuery(partialQuery);
				Iterable<OrientElement> results = super.getResults();
				rid = createObjects(resources, res, results, pMonitor);
				if (rid == null) {
					next = false;
				}
			}
		} catch (ODatabaseException e) {
			L.error("odb connection error");
		}
		return resources;
	}

	/**
	 * Creates elements from a specific query result and adds them to a collection
	 * 
	 * @param resources collection receiving the created elements
	 * @param results query result
	 * @param pMonitor
	 * @return rid Used for next batch. Null if there are no more elements.
	 */
	private String createObjects(List<BaseResourceInput4GUI> resources, Set<String> tablesName, Iterable<OrientElement> results,
			IProgressMonitor pMonitor) {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 10);
		String ridId = null;
		int count = 0;
		for (OrientElement element : results) {
			if (monitor.isCanceled()) {
				return null;
			}
			ridId = (String) element.getProperty("trid");
			String tableName = (String) element.getProperty("tableName");
			if (!tablesName.contains(tableName)) {
				SQLTable root = new SQLTable(tableName);
				resources.add(new BaseMainframeResource4GUI(root));
				tablesName.add(tableName);
			}
			count++;
		}
		if (count < LIMIT) {
			ridId = null;
		}
		return ridId;
	}

	@Override
	public List getAvailableImages() {
		return null;
	}
}
