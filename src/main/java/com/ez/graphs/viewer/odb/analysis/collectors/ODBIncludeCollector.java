package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.collectors.ODBAbstractCollector;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.model.PrgOrIncludeWithPathInput;
import com.orientechnologies.orient.core.exception.ODatabaseException;
import com.tinkerpop.blueprints.impls.orient.OrientElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODBIncludeCollector extends ODBAbstractCollector {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n" + "5737-B16\n"
			+ "\u00a9 Copyright Examplesoft Corp. 2003, 2017.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n"; //$NON-NLS-1$

	private static final String INCLUDE_WITH_VARIABLE_QUERY = new StringBuilder(
			"select @rid.asString() as prid, full as path, name, type \n ") // type is 2 for includes
					.append("from Path where hasVarDef = true and in('ProgramSourceInfo').size() = 0 and type = 2 @@@@@EZLEGACY@AND@@@@ ")
					.append(" limit ") //$NON-NLS-1$
					.append(LIMIT).toString();

	private static final Logger L = LoggerFactory.getLogger(ODBIncludeCollector.class);

	private String query;

	@Override
	public List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor pMonitor)
			throws Exception {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 150);
		monitor.setTaskName(Messages.getString(ODBIncludeCollector.class, "collectingData.taskName"));

		List<BaseMainframeResource4GUI> resources = new ArrayList<BaseMainframeResource4GUI>();

		try {
			String queryToExec = null;
			if (query != null) {
				queryToExec = query;
			} else {
				queryToExec = INCLUDE_WITH_VARIABLE_QUERY;
			}
			boolean next = true;
			String rid = "#-1:-1"; //$NON-NLS-1$
			Map<String, PrgOrIncludeWithPathInput> names = new HashMap<String, PrgOrIncludeWithPathInput>();
			monitor.worked(100);
			long start = System.currentTimeMillis();
			while (next && !monitor.isCanceled()) {

				String partialQuery = queryToExec.replace("@@@@@EZLEGACY@AND@@@@",
						(rid != null) ? new StringBuilder(" and @rid > ").append(rid).toString() : ""); //$NON-NLS-1$

				partialQuery = partialQuery.replace("@@@@@EZLEGACY@@@@",
						(rid != null) ? new StringBuilder(" where @rid > ").append(rid).append(" ").toString() : ""); //$NON-NLS-1$

				super.setPartialQuery(partialQuery);
				Iterable<OrientElement> results = super.getResults();
				rid = createObjects(results, resources, names, monitor.newChild(50));
				if (rid == null) {
					next = false;
				}
			}
			L.debug(new StringBuilder("endODBIncludeCollector ").append(System.currentTimeMillis() - start)
					.append(" ms").toString());
			L.debug(new StringBuilder("resources size in wizard ").append(resources.size()).toString());
		} catch (ODatabaseException e) {
			L.error("odb connection error", e);
		}
		return resources;
	}

	private String createObjects(Iterable<OrientElement> results, List<BaseMainframeResource4GUI> resources,
			Map<String, PrgOrIncludeWithPathInput> names, IProgressMonitor pMonitor) {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 10);
		String ridId = null;
		int count = 0;
		for (OrientElement vertex : results) {
			if (monitor.isCanceled()) {
				return null;
			}
			ridId = (String) vertex.getProperty("prid");
			String path = (String) vertex.getProperty("path");
			if (path != null) {
				path = path.replace("|", "\\");
			}
			String name = (String) vertex.getProperty("name");
			Integer programType = (Integer) vertex.getProperty("type");

			PrgOrIncludeWithPathInput prgInput = new PrgOrIncludeWithPathInput(name, programType, null, path, ridId);
			resources.add(new BaseMainframeResource4GUI(prgInput));
			count++;
		}
		if (count < LIMIT) {
			ridId = null;
		}

		return ridId;
	}

	@Override
	public List<ImageObj4Wizard> getAvailableImages() {
		return null;
	}
}
