package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.collectors.ODBAbstractCollector;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.model.JobInput;
import com.orientechnologies.orient.core.exception.ODatabaseException;
import com.tinkerpop.blueprints.impls.orient.OrientElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collect JCL_JOB proxies.
 *
 * @see JobInput
 */
public class ODBJobCollector extends ODBAbstractCollector {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n" + "5737-B16\n"
			+ "\u00a9 Copyright Examplesoft Corp. 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(ODBJobCollector.class);
	private String QUERY = new StringBuilder("select name as jobName, sid as jobID, member as memberName, ") //$NON-NLS-1$
			.append("@rid.asString() as jobRID from JCLJob @@@@@EZLEGACY@@@@ ").append("limit ") //$NON-NLS-1$
			.append(LIMIT).toString();

	private List<ImageObj4Wizard> availableImages;

	@Override
	public List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor pMonitor)
			throws Exception {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 150);
		monitor.setTaskName(Messages.getString(ODBJobCollector.class, "collectingData.taskName"));
		if (availableImages != null) {
			availableImages.clear();
		}

		List<BaseMainframeResource4GUI> resources = new ArrayList<BaseMainframeResource4GUI>();

		try {
			boolean next = true;
			String rid = "#-1:-1"; //$NON-NLS-1$
			monitor.worked(100);
			while (next && !monitor.isCanceled()) {

				String partialQuery = QUERY.replace("@@@@@EZLEGACY@@@@", (rid != null) ? //$NON-NLS-1$
						new StringBuilder(" where @rid > ").append(rid).append(" ").toString() : "");

				super.setPartialQuery(partialQuery);
				Iterable<OrientElement> results = super.getResults();
				rid = createObjects(resources, results, monitor.newChild(50));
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
	private String createObjects(List<BaseMainframeResource4GUI> resources, Iterable<OrientElement> results,
			SubMonitor pMonitor) {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 10);
		String ridId = null;
		JobInput jobRes = null;
		int count = 0;
		for (OrientElement element : results) {
			if (monitor.isCanceled()) {
				return null;
			}
			String jobID = element.getProperty("jobID").toString();
			String jobName = (String) element.getProperty("jobName");
			ridId = (String) element.getProperty("jobRID");
			String memberName = (String) element.getProperty("memberName");
			jobRes = new JobInput(jobName, memberName, jobID, ridId);
			resources.add(new BaseMainframeResource4GUI(jobRes));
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
