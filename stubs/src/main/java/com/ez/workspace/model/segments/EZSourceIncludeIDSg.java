// Stand-in for the EZ Source client's include identity segment.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceIncludeIDSg extends EZSegment {

	private String includeName;
	private Integer includeId;

	public EZSourceIncludeIDSg(String includeName, Integer includeId) {
		this.includeName = includeName;
		this.includeId = includeId;
	}

	public String getIncludeName() {
		return includeName;
	}

	@Override
	protected Object[] values() {
		return new Object[] { includeName, includeId };
	}
}
