package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.collectors.ODBAbstractCollector;
import com.ez.graphs.viewer.odb.analysis.wizard.DALFilesInput;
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

public class ODBDALCollector extends ODBAbstractCollector {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n" + "5737-B16\n"
			+ "\u00a9 Copyright Examplesoft Corp. 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(ODBDALCollector.class);

	private List<ImageObj4Wizard> availableImages;
	private String dalFilesQuery = new StringBuilder("select name as dalname, @rid.asString() as dalrid ")
			.append("from DALProxy @@@@@EZLEGACY@@@@ and occurId<>-1 limit ").append(LIMIT).toString();

	@Override
	public List<ImageObj4Wizard> getAvailableImages() {
		return null;
	}

	@Override
	protected List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor pMonitor)
			throws Exception {
		IProgressMonitor subMonitor = SubMonitor.convert(pMonitor, 150);
		subMonitor.setTaskName(Messages.getString(ODBDALCollector.class, "collectingData.taskName"));
		if (availableImages != null) {
			availableImages.clear();
		}

		List<BaseResourceInput4GUI> resources = new ArrayList<BaseResourceInput4GUI>();

		try {
			boolean next = true;
			String rid = "#-1:-1"; //$NON-NLS-1$
			Set<String> dalFilesNames = new HashSet<>();
			subMonitor.worked(100);

			while (next && !subMonitor.isCanceled()) {

				String partialQuery = dalFilesQuery.replace("@@@@@EZLEGACY@@@@", (rid != null)
						? new StringBuilder(" where @rid > ").append(rid).append(" ").toString() : "");

				super.setPartialQuery(partialQuery);
				Iterable<OrientElement> results = super.getResults();
				rid = createObjects(resources, dalFilesNames, results, pMonitor);
				if (rid == null) {
					next = false;
				}
			}
		} catch (ODatabaseException e) {
			L.error("odb connection error", e);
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
	private String createObjects(List<BaseResourceInput4GUI> resources, Set<String> dalFilesNames, Iterable<OrientElement> results,
			IProgressMonitor pMonitor) {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 10);
		String ridID = null;
		int count = 0;
		for (OrientElement element : results) {
			if (monitor.isCanceled()) {
				return null;
			}
			ridID = (String) element.getProperty("dalrid");
			String dalName = (String) element.getProperty("dalname");
			if (!dalFilesNames.contains(dalName)) {
				dalFilesNames.add(dalName);
				resources.add(new BaseMainframeResource4GUI(new DALFilesInput(dalName, ridID)));
			}
			count++;
		}
		if (count < LIMIT) {
			ridID = null;
		}
		return ridID;
	}
}
