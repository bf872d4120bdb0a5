/*
 * Collects transaction records of three proxy classes from the OrientDB graph for a selection
 * wizard and wraps each one as a TransactionInput with a type code from
 * TransactionInput.getTransactionType. doCollect reads the records in pages by record id. After
 * paging, it turns each distinct type code it saw into an ImageObj4Wizard entry and stores these
 * in a static list, which getAvailableImages returns. That list is shared by every instance and
 * rebuilt on each doCollect, so it reflects the most recent collection and is null before the
 * first one.
 */
package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.common.ui.listselection.ItemType;
import com.ez.gdb.core.collectors.ODBAbstractCollector;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.mainframe.gui.utils.Utils;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.orientechnologies.orient.core.exception.ODatabaseException;
import com.tinkerpop.blueprints.impls.orient.OrientElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODBTransactionCollector extends ODBAbstractCollector {

	public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
			"Licensed Materials - Property of Example Vendor" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"5737-B16" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"© Copyright Example Vendor 2003, 2018." + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"US Government Users Restricted Rights - Use, duplication or disclosure" + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"restricted by GSA ADP Schedule Contract with Example Vendor." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

	Logger LOGGER = LoggerFactory.getLogger(ODBTransactionCollector.class);

	private static List<ImageObj4Wizard> imagesObjsList;

	/**
	 * Each page replaces the placeholder with its record-id lower bound, and LIMIT caps the size
	 * of each page.
	 */
	public String QUERY = "select @rid.asString() as tranRID, name, @class.asString() as tranClass from Proxy where (@class= 'TranProxy' or @class= 'IMSTransactionProxy' or @class= 'GenericTranProxy') @@@@@EZLEGACY@@@@ limit "
			+ LIMIT;

	@Override
	public List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor pMonitor)
			throws Exception {

		// Each page draws a 10-tick child monitor from this 150-tick monitor.
		final SubMonitor monitor = SubMonitor.convert(pMonitor, 150);
		monitor.setTaskName(Messages.getString(ODBTransactionCollector.class, "collectingData.taskName")); //$NON-NLS-1$

		final List<BaseMainframeResource4GUI> resources = new ArrayList<>();
		// The list is reset before collecting, so images from an earlier run do not remain.
		imagesObjsList = new ArrayList<>();
		final Set<Integer> availableTypesForFilters = new HashSet<>();
		try {
			boolean next = true;
			// The start id is below every real id, so the first page's condition matches all
			// transaction records.
			String rid = "#-1:-1";
			final Set<String> namesWithMember = new HashSet<>();
			long start = System.currentTimeMillis();
			while (next && !monitor.isCanceled()) {
				String partialQuery = QUERY.replace("@@@@@EZLEGACY@@@@",
						rid != null ? " and @rid > " + rid + " " : "");
				super.setPartialQuery(partialQuery);
				Iterable<OrientElement> results = super.getResults();
				// The next page resumes after the returned rid; null means the page was short or
				// was cancelled.
				rid = createObjects(resources, namesWithMember, results, availableTypesForFilters, monitor.newChild(10));
				if (rid == null) {
					next = false;
				}
			}
			// The logged time covers only the paging loop and not the image building that follows.
			LOGGER.debug("endODBTransactionCollector " + (System.currentTimeMillis() - start) + " ms");
			LOGGER.debug("transaction in wizard size: " + resources.size());
		} catch (final ODatabaseException e) {
			LOGGER.error("odb connection error", e);
		}
		// One image entry is built per distinct type code, in HashSet iteration order, which is
		// not fixed. If no type was seen, because the result was empty or a database error
		// occurred, the image list stays empty.
		if (!availableTypesForFilters.isEmpty()) {
			final Iterator<Integer> it = availableTypesForFilters.iterator();
			while (it.hasNext()) {
				final Integer type = it.next();
				ItemType wizType = new ItemType(type);
				final String textType = Utils.getExternalizedType4Transaction(type);
				ImageDescriptor image_desc = Utils.getImageDescType4Transaction(type);
				ImageObj4Wizard imageObj = new ImageObj4Wizard(wizType, textType, image_desc);
				imagesObjsList.add(imageObj);
			}
			return resources;
		}
		return resources;
	}

	/**
	 * Adds every row as a resource, with no deduplication by name, and records its type code in
	 * the shared set. It returns the last tranRID only when the page held exactly LIMIT rows. With
	 * LIMIT 50, a 50-row page returns its last id, while a 49-row page returns null and ends
	 * paging.
	 */
	private String createObjects(List<BaseMainframeResource4GUI> resources, Set<String> namesWithMember,
			Iterable<OrientElement> results, Set<Integer> availableTypesForFilters, SubMonitor pMonitor) {
		final SubMonitor monitor = SubMonitor.convert(pMonitor, 10);
		String ridId = null;
		int count = 0;
		for (final OrientElement element : results) {
			if (monitor.isCanceled()) {
				return null;
			}
			ridId = (String) element.getProperty("tranRID");
			final String name = (String) element.getProperty("name");
			final String tranClass = (String) element.getProperty("tranClass");
			// The mapping is "TranProxy" to 14, "GenericTranProxy" to 219, and any other class,
			// such as "IMSTransactionProxy", to 20.
			final Integer tranType = TransactionInput.getTransactionType(tranClass);
			final TransactionInput trans = new TransactionInput(name, tranType);
			resources.add(new BaseMainframeResource4GUI(trans));
			availableTypesForFilters.add(tranType);
			count++;
		}
		if (count < LIMIT) {
			ridId = null;
		}
		return ridId;
	}

	@Override
	public List<ImageObj4Wizard> getAvailableImages() {
		return imagesObjsList;
	}

}
