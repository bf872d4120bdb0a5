// Stand-in for the EZ Source client's EZSourceAAUTOJobIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceAAUTOJobIDSg extends EZSegment {

	private String jobName;
	private Integer jobId;

	public EZSourceAAUTOJobIDSg(String jobName, Integer jobId) {
		this.jobName = jobName;
		this.jobId = jobId;
	}

	@Override
	protected Object[] values() {
		return new Object[] { jobName, jobId };
	}
}
