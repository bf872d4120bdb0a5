// Stand-in for the EZ Source client's dataset identity segment.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceDatasetIDSg extends EZSegment {

	private String datasetName;
	private Integer resId;
	private String member;
	private Object generation;
	private boolean incomplete;

	public EZSourceDatasetIDSg(String datasetName, Integer resId, String generation) {
		this.datasetName = datasetName;
		this.resId = resId;
		this.generation = generation;
	}

	public EZSourceDatasetIDSg(String datasetName, Integer resId, String member, Integer generation) {
		this.datasetName = datasetName;
		this.resId = resId;
		this.member = member;
		this.generation = generation;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public String getMemberName() {
		return member;
	}

	public void setIncompleteSegment(boolean incomplete) {
		this.incomplete = incomplete;
	}

	@Override
	protected Object[] values() {
		return new Object[] { datasetName, resId, member, generation, incomplete };
	}
}
