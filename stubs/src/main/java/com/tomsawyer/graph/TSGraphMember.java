// Stand-in for Tom Sawyer's graph member (a renderer, not here): attributes (their changes go to the graph manager's
// event manager), a name, an owner graph; no drawing.
package com.tomsawyer.graph;

import java.util.LinkedHashMap;
import java.util.Map;

public class TSGraphMember {

	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	protected TSGraph ownerGraph;
	private Object name;

	/** sets the attribute; the event manager of the owner graph's manager tells its listeners */
	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
		if (ownerGraph != null && ownerGraph.getOwnerGraphManager() != null) {
			ownerGraph.getOwnerGraphManager().getEventManager().fireAttributeChanged(this, key, value);
		}
	}

	public Object getAttributeValue(String key) {
		return attributes.get(key);
	}

	public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}

	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public TSGraph getOwnerGraph() {
		return ownerGraph;
	}

	public Object getName() {
		return name;
	}

	public void setName(Object name) {
		this.name = name;
	}

	/** "node" or "edge" in the subclasses */
	public Object getTypeObjectKey() {
		return "graph";
	}

	public String getText() {
		return name == null ? "" : name.toString();
	}

	@Override
	public String toString() {
		return getText();
	}
}
