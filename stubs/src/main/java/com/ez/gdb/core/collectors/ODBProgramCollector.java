// Stand-in for the EZ Source client's program collector: every Program vertex of the project's graph, with its type,
// repository id (sid), source path and record id.
package com.ez.gdb.core.collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.utils.Utils;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.model.PrgOrIncludeWithPathInput;
import com.ez.report.application.ui.collectors.ProgramInputsFactory4Wizard;
import com.tinkerpop.blueprints.impls.orient.OrientElement;

public class ODBProgramCollector extends ODBAbstractCollector {

	private static final String QUERY = "select @rid.asString() as prid, name, type, sid, "
			+ "out('ProgramSourceInfo')[0].full as path from Program where @rid > %s limit " + LIMIT;

	private List<ImageObj4Wizard> availableImages;

	@SuppressWarnings("rawtypes")
	@Override
	protected List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor pMonitor) {
		SubMonitor monitor = SubMonitor.convert(pMonitor, "Collecting the programs of " + prjName, IProgressMonitor.UNKNOWN);
		List<BaseMainframeResource4GUI> resources = new ArrayList<BaseMainframeResource4GUI>();
		Set<Integer> types = new TreeSet<Integer>();
		String last = "#-1:-1";
		while (last != null && !monitor.isCanceled()) {
			setPartialQuery(String.format(QUERY, last));
			int count = 0;
			for (OrientElement row : getResults()) {
				last = row.getProperty("prid");
				Integer type = row.getProperty("type");
				Number sid = row.getProperty("sid");
				String path = row.getProperty("path");
				resources.add(new BaseMainframeResource4GUI(new PrgOrIncludeWithPathInput(row.getProperty("name"), type,
						sid == null ? null : sid.intValue(), path == null ? null : Utils.replaceCharacters(path), last)));
				if (type != null) {
					types.add(type);
				}
				count++;
			}
			if (count < LIMIT) {
				last = null;
			}
		}
		availableImages = ProgramInputsFactory4Wizard.getInstance().buildAvailableImagesFromTypes(types);
		return resources;
	}

	@Override
	public List<ImageObj4Wizard> getAvailableImages() {
		return availableImages;
	}
}
