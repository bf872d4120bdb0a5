// Stand-in for the EZ Source client's dataset collector: the distinct datasets (DSName.dsid, "NAME" or "NAME|MEMBER")
// of the project's graph, as MultipleVSAMInput, without the temporary ones unless asked for.
package com.ez.gdb.core.collectors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.utils.Utils;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.model.dataset.MultipleVSAMInput;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.tinkerpop.blueprints.impls.orient.OrientElement;

public class ODBDatasetCollector extends ODBAbstractCollector {

	private final boolean withTemporaryDatasets;

	/** permanent datasets only */
	public ODBDatasetCollector() {
		this(false);
	}

	/** @param withTemporaryDatasets whether temporary datasets (isTemp) are listed too */
	public ODBDatasetCollector(boolean withTemporaryDatasets) {
		this.withTemporaryDatasets = withTemporaryDatasets;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor pMonitor) {
		SubMonitor monitor = SubMonitor.convert(pMonitor, "Collecting the datasets of " + prjName, IProgressMonitor.UNKNOWN);
		String query = "select @rid.asString() as drid, dsid, sid, generation from DSName where @rid > %s"
				+ (withTemporaryDatasets ? "" : " and isTemp = false") + " limit " + LIMIT;
		List<BaseMainframeResource4GUI> resources = new ArrayList<BaseMainframeResource4GUI>();
		Set<String> dsids = new HashSet<String>();
		String last = "#-1:-1";
		while (last != null && !monitor.isCanceled()) {
			setPartialQuery(String.format(query, last));
			int count = 0;
			for (OrientElement row : getResults()) {
				last = row.getProperty("drid");
				String dsid = row.getProperty("dsid");
				count++;
				if (dsid == null || !dsids.add(dsid)) {
					continue;
				}
				Pair<String, String> nameAndMember = Utils.splitDSid(dsid);
				Object sid = row.getProperty("sid");
				Object generation = row.getProperty("generation");
				resources.add(new BaseMainframeResource4GUI(new MultipleVSAMInput(nameAndMember.getFirst(), nameAndMember.getSecond(),
						toInteger(sid), toInteger(generation))));
			}
			if (count < LIMIT) {
				last = null;
			}
		}
		return resources;
	}

	private static Integer toInteger(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value != null && value.toString().trim().matches("-?\\d+") ? Integer.valueOf(value.toString().trim()) : null;
	}

	@Override
	public List<ImageObj4Wizard> getAvailableImages() {
		return null;
	}
}
