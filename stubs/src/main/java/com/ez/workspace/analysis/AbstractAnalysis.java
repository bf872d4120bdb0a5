// Stand-in for the EZ Source client's analysis framework: runs the inputs filter on the UI thread, then the licence
// check, then schedules the analysis job.
package com.ez.workspace.analysis;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.filters.InputsFilter;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;

public abstract class AbstractAnalysis implements EZAnalysis {

	private static final Logger L = LoggerFactory.getLogger(AbstractAnalysis.class);
	private final Map<String, Object> context = new HashMap<String, Object>();
	@SuppressWarnings("rawtypes")
	private List inputs;

	@Override
	public void addContextValue(String key, Object value) {
		context.put(key, value);
	}

	@Override
	public Object getContextValue(String key) {
		return context.get(key);
	}

	/** the value as a list: a value that is not a list is given as a list of one */
	@SuppressWarnings("rawtypes")
	public List getContextListValue(String key) {
		Object value = context.get(key);
		return value == null || value instanceof List ? (List) value : Collections.singletonList(value);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void setInputs(List inputs) {
		this.inputs = inputs;
	}

	@SuppressWarnings("rawtypes")
	public List getInputs() {
		return inputs;
	}

	protected abstract AbstractAnalysisJob getJob(EZEntityID id);

	protected abstract EZEntityID makeID();

	protected abstract AnalysisType getAnalysisType();

	public boolean scopeIsShared() {
		return true;
	}

	protected InputsFilter getInputsFilter() {
		return null;
	}

	/** runs the inputs filter (a wizard, usually); false stops the analysis */
	public boolean filterInputs() {
		InputsFilter filter = getInputsFilter();
		return filter == null || filter.filter(this);
	}

	@Override
	public void execute() {
		final boolean[] ok = new boolean[1];
		Display.getDefault().syncExec(() -> ok[0] = filterInputs());
		if (!ok[0]) {
			L.info("{} stopped by its inputs filter", getAnalysisType());
			return;
		}
		verifyLicenseForLocal();
	}

	/** the client's licence check: there is no licence server here, so it refuses */
	protected void verifyLicenseForLocal() {
		L.error("{}: no licence for this analysis", getAnalysisType());
	}

	protected void continueAnalysisForLocal() {
		getJob(makeID()).schedule();
	}
}
