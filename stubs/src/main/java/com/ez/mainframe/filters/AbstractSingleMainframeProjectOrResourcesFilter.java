// Stand-in for the EZ Source client's enablement check of an analysis action over the selected inputs: accepts either
// one mainframe project with a definition, or resources of one project that the subclass accepts one by one.
package com.ez.mainframe.filters;

import java.util.Collection;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

public abstract class AbstractSingleMainframeProjectOrResourcesFilter {

	/** true if the action applies to the selected inputs (EZObjectType objects) */
	@SuppressWarnings("rawtypes")
	public boolean accept(Collection inputs) {
		return checkResources(inputs);
	}

	/**
	 * A single project input passes if checkDefinition accepts its project. Otherwise every input must be accepted by
	 * isAcceptedResourceInput or isAcceptedPrgInput, pass verifySpecificCondition, and belong to the same project.
	 */
	@SuppressWarnings("rawtypes")
	protected boolean checkResources(Collection inputs) {
		if (inputs == null || inputs.isEmpty()) {
			return false;
		}
		ProjectInfo project = null;
		for (Object input : inputs) {
			if (input instanceof EZSourceProjectInputType) {
				ProjectInfo p = (ProjectInfo) ((EZObjectType) input).getProperty("PROJECT_INFO");
				return inputs.size() == 1 && p != null && checkDefinition(p);
			}
			if (!(input instanceof EZObjectType) || !(isAcceptedResourceInput(input) || isAcceptedPrgInput(input, inputs))
					|| !verifySpecificCondition((EZObjectType) input)) {
				return false;
			}
			ProjectInfo p = projectOf((EZObjectType) input);
			if (project != null && p != null && !project.equals(p)) {
				return false;
			}
			project = p != null ? p : project;
		}
		return true;
	}

	/** true if the project can be analysed */
	protected boolean checkDefinition(ProjectInfo pInfo) {
		return pInfo.hasDefinition();
	}

	/** true if the input is a data resource (variable, dataset, table, ...) the action accepts */
	protected boolean isAcceptedResourceInput(Object inpObj) {
		return false;
	}

	/** true if the input is a program or include the action accepts among inputs */
	@SuppressWarnings("rawtypes")
	protected boolean isAcceptedPrgInput(Object inpObj, Collection inputs) {
		return false;
	}

	/** the action's own condition on an accepted input */
	protected boolean verifySpecificCondition(EZObjectType inpObj) {
		return true;
	}

	/** true if the dataset input comes from a CICS File Control Table */
	protected boolean isCICSds(EZObjectType inpObj) {
		return Boolean.TRUE.equals(inpObj.getProperty("dataset from File Control Table, FCT"));
	}

	private static ProjectInfo projectOf(EZObjectType input) {
		Object p = input.getProperty("PROJECT_INFO");
		if (p instanceof ProjectInfo) {
			return (ProjectInfo) p;
		}
		EZEntityID id = input.getEntID();
		EZSourceProjectIDSg sg = id == null ? null : (EZSourceProjectIDSg) id.getSegment(EZSourceProjectIDSg.class);
		return sg == null ? null : sg.getProjectInfo();
	}
}
