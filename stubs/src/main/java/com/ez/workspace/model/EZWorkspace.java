// Stand-in for the EZ Source client's workspace: makes analysis jobs and keeps the analysis types registered per input type.
package com.ez.workspace.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;

public class EZWorkspace {

	private static final EZWorkspace INSTANCE = new EZWorkspace();
	private final Map<Class<? extends EZObjectType>, List<EZAnalysisType>> types = new LinkedHashMap<Class<? extends EZObjectType>, List<EZAnalysisType>>();

	public static EZWorkspace getInstance() {
		return INSTANCE;
	}

	/** a new job of the given class for the analysis id */
	public <T extends AbstractAnalysisJob> T getJob(EZEntityID id, Class<T> jobClass) {
		try {
			return jobClass.getConstructor(EZEntityID.class).newInstance(id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create job " + jobClass, e);
		}
	}

	public synchronized void registerAnalysisType(Class<? extends EZObjectType> inputType, EZAnalysisType type) {
		types.computeIfAbsent(inputType, k -> new ArrayList<EZAnalysisType>()).add(type);
	}

	/** the analysis types registered for the input's type, or null */
	public synchronized List<EZAnalysisType> getSpecificAnalysisType(EZObjectType input) {
		return types.get(input.getClass());
	}
}
