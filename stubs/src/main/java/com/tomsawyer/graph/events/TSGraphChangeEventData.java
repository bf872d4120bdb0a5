// Stand-in for Tom Sawyer's graph change data (a renderer, not here): the changed attribute's name and new value.
package com.tomsawyer.graph.events;

public class TSGraphChangeEventData {

	private final String changedAttributeName;
	private final Object changedAttributeValue;

	public TSGraphChangeEventData(String changedAttributeName, Object changedAttributeValue) {
		this.changedAttributeName = changedAttributeName;
		this.changedAttributeValue = changedAttributeValue;
	}

	public String getChangedAttributeName() {
		return changedAttributeName;
	}

	public Object getChangedAttributeValue() {
		return changedAttributeValue;
	}
}
