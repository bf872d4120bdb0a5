// Stand-in for the EZ Source client's EZSourceJobIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceJobIDSg extends EZSegment {

	private String jobName;
	private Integer jobId;
	private int type;
	private String memberName;
	private String ca7JobName;
	private Integer ca7JobId;

	public EZSourceJobIDSg(String jobName, Integer jobId, int type, String memberName, String ca7JobName, Integer ca7JobId) {
		this.jobName = jobName;
		this.jobId = jobId;
		this.type = type;
		this.memberName = memberName;
		this.ca7JobName = ca7JobName;
		this.ca7JobId = ca7JobId;
	}

	@Override
	protected Object[] values() {
		return new Object[] { jobName, jobId, type, memberName, ca7JobName, ca7JobId };
	}
}
