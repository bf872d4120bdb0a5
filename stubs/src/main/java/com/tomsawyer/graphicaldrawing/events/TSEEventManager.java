// Stand-in for Tom Sawyer's event manager of a graph manager (a renderer, not here): keeps the graph change listeners
// with their masks and, while firing is on, sends them the attribute changes of the manager's graph members.
package com.tomsawyer.graphicaldrawing.events;

import java.util.ArrayList;
import java.util.List;

import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graph.events.TSGraphChangeEvent;
import com.tomsawyer.graph.events.TSGraphChangeEventData;

public class TSEEventManager {

	private final List<Object[]> listeners = new ArrayList<Object[]>();
	private boolean fireEvents = true;

	public void setFireEvents(boolean fireEvents) {
		this.fireEvents = fireEvents;
	}

	public void addGraphChangeListener(Object source, TSEAnyChangeListener listener, long mask) {
		listeners.add(new Object[] { source, listener, mask });
	}

	public void removeGraphChangeListener(Object source, TSEAnyChangeListener listener, long mask) {
		listeners.removeIf(l -> l[0] == source && l[1] == listener && (Long) l[2] == mask);
	}

	/** sends the change of the member's attribute to the listeners of attribute changes (none while firing is off) */
	public void fireAttributeChanged(TSGraphMember member, String name, Object value) {
		if (!fireEvents) {
			return;
		}
		for (Object[] l : new ArrayList<Object[]>(listeners)) {
			if (((Long) l[2] & TSGraphChangeEvent.ATTRIBUTE_CHANGED) != 0) {
				((TSEAnyChangeListener) l[1]).graphChanged(new TSGraphChangeEvent(member, new TSGraphChangeEventData(name, value)));
			}
		}
	}
}
