// Stand-in for the EZ Source client's EZSourceIMSDBSegmentIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceIMSDBSegmentIDSg extends EZSegment {

	private String segmentName;
	private String dbdName;
	private Integer segmentId;

	public EZSourceIMSDBSegmentIDSg(String segmentName, String dbdName) {
		this.segmentName = segmentName;
		this.dbdName = dbdName;
	}

	public void setSegmentID(Integer segmentId) {
		this.segmentId = segmentId;
	}

	@Override
	protected Object[] values() {
		return new Object[] { segmentName, dbdName, segmentId };
	}
}
