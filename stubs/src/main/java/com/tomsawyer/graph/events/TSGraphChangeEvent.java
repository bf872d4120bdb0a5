// Stand-in for Tom Sawyer's graph change event (a renderer, not here): the changed graph member and what changed.
package com.tomsawyer.graph.events;

import com.tomsawyer.util.events.TSEvent;

public class TSGraphChangeEvent extends TSEvent {

	private static final long serialVersionUID = 1L;

	/** the event type (and listener mask bit) of an attribute change */
	public static final long ATTRIBUTE_CHANGED = 0x80000L;

	private final TSGraphChangeEventData data;

	public TSGraphChangeEvent(Object source, TSGraphChangeEventData data) {
		super(source);
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
