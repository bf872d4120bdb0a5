// Stand-in for the EZ Source client's project identity segment.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;
import com.ez.mainframe.model.ProjectInfo;

public class EZSourceProjectIDSg extends EZSegment {

	private ProjectInfo projectInfo;

	public EZSourceProjectIDSg(ProjectInfo projectInfo) {
		this.projectInfo = projectInfo;
	}

	public ProjectInfo getProjectInfo() {
		return projectInfo;
	}

	public String getProjectName() {
		return projectInfo == null ? null : projectInfo.getName();
	}

	@Override
	protected Object[] values() {
		return new Object[] { getProjectName() };
	}
}
