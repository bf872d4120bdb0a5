// Stand-in for Tom Sawyer's graph member (a renderer, not here): attributes, a name, an owner graph; no drawing.
package com.tomsawyer.graph;

import java.util.LinkedHashMap;
import java.util.Map;

public class TSGraphMember {

	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	protected TSGraph ownerGraph;
	private Object name;

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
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

	public String getText() {
		return name == null ? "" : name.toString();
	}

	@Override
	public String toString() {
		return getText();
	}
}
