package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.collectors.ODBAbstractCollector;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.mainframe.data.utils.Utils;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.model.ScreenInput;
import com.ez.report.application.ui.collectors.ProgramInputsFactory4Wizard;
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

public class ODBScreenCollector extends ODBAbstractCollector {

	private static final int GENERIC_MAP_RES_ID = 220;
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n" + "5737-B16\n"
			+ "\u00a9 Copyright Examplesoft Corp. 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(ODBScreenCollector.class);

	private List<ImageObj4Wizard> availableImages;

	private String QUERY = new StringBuilder("select @rid.asString() as rid, name, mapSet, @class.asString() AS screenClass, $a as dof from Proxy ") //$NON-NLS-1$
			.append("\n let $a = out('IMSModProxyOf')[0].dof \n where (@class instanceof 'ScreenProxy' or @class='IMSMODProxy' or @class = 'GenericScreenProxy') \n@@@@@EZLEGACY@@@@ ") //$NON-NLS-1$
			.append("limit ").append(LIMIT).toString();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor pMonitor)
			throws Exception {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 150);
		monitor.setTaskName(Messages.getString(ODBScreenCollector.class, "collectingData.taskName"));
		if (availableImages != null) {
			availableImages.clear();
		}

		List<BaseMainframeResource4GUI> resources = new ArrayList<BaseMainframeResource4GUI>();

		try {

			boolean next = true;
			String rid = "#-1:-1"; //$NON-NLS-1$
			Set<Integer> availableTypesForFilters = new HashSet<Integer>();

			monitor.worked(100);
			while (next && !monitor.isCanceled()) {

				String partialQuery = QUERY.replace("@@@@@EZLEGACY@@@@", (rid != null) ? //$NON-NLS-1$
						new StringBuilder(" and @rid > ").append(rid).append(" ").toString() : ""); //$NON-NLS-1$

				super.setPartialQuery(partialQuery);
				Iterable<OrientElement> results = super.getResults();
				rid = createObjects(resources, results, availableTypesForFilters, monitor.newChild(50));
				if (rid == null) {
					next = false;
				}
			}
			ProgramInputsFactory4Wizard factory = ProgramInputsFactory4Wizard.getInstance();
			availableImages = factory.buildAvailableImagesFromTypes(availableTypesForFilters);
		} catch (ODatabaseException ex) {
			L.error("odb connection error", ex);
		}
		return resources;
	}

	/**
	 * Creates elements from a specific query result and adds them to a collection
	 *
	 * @param resources collection receiving the created elements
	 * @param results query result
	 * @param availableTypesForFilters collects the screen types found
	 * @param pMonitor
	 * @return rid Used for next batch. Null if there are no more elements.
	 */
	private String createObjects(List<BaseMainframeResource4GUI> resources, Iterable<OrientElement> results,
			Set<Integer> availableTypesForFilters, SubMonitor pMonitor) {
		SubMonitor monitor = SubMonitor.convert(pMonitor, 10);
		String ridId = null;
		int count = 0;
		ScreenInput screen;
		for (OrientElement element : results) {
			if (monitor.isCanceled()) {
				return null;
			}
			ridId = (String) element.getProperty("rid");
			String screenName = (String) element.getProperty("name");
			String mapSetName = (String) element.getProperty("mapSet");
			String screenClass = (String) element.getProperty("screenClass");

			int screenType = -1;
			switch (screenClass) {
			case "IMSMODProxy":
				screenType = 65;
				break;
			case "NaturalMapProxy":
				screenType = 120;
				break;
			case "BMSProxy":
				screenType = 119;
				break;
			case "ADSMapProxy":
				screenType = 118;
				break;
			case "GenericScreenProxy":
				screenType = GENERIC_MAP_RES_ID;
				break;
			}
			String name = screenName;
			if (hasMapSet(screenType)) {
				if (Utils.filterNullValue(mapSetName) != null) {
					screenName = mapSetName.concat("-").concat(screenName); //$NON-NLS-1$
				}
			} else {
				if (screenType == 65) {
					String dof = (String) element.getProperty("dof");
					if (dof != null) {
						screenName = screenName.concat("(").concat(dof).concat(")"); //$NON-NLS-1$
					}
				}
			}
			screen = new ScreenInput(screenName, screenType, ridId);
			screen.setScreenName(name);
			if (hasMapSet(screenType)) {
				screen.setMapSet(mapSetName);
			}
			resources.add(new BaseMainframeResource4GUI(screen));

			availableTypesForFilters.add(screenType);
			count++;
		}
		if (count < LIMIT) {
			ridId = null;
		}
		return ridId;
	}

	/**
	 * BMS, Natural and generic maps have a map set.
	 * 
	 * @param screenType resource type
	 * @return whether argument is a bms, nat or generic map resource
	 */
	private boolean hasMapSet(int screenType) {
		if (screenType == 120 || screenType == 119 || screenType == GENERIC_MAP_RES_ID) {
			return true;
		}
		return false;
	}

	@Override
	public List<ImageObj4Wizard> getAvailableImages() {
		return availableImages;
	}
}
