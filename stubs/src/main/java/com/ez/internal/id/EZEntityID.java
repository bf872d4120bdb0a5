// Stand-in for the EZ Source client's entity identity: an ordered list of segments.
package com.ez.internal.id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EZEntityID implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private ArrayList<EZSegment> segments = new ArrayList<EZSegment>();

	public void addSegment(EZSegment segment) {
		segments.add(segment);
	}

	public void addEntitySegments(EZEntityID other) {
		segments.addAll(other.segments);
	}

	/** the first segment of the given type, or null */
	@SuppressWarnings("rawtypes")
	public EZSegment getSegment(Class type) {
		for (EZSegment s : segments) {
			if (s.isOfType(type)) {
				return s;
			}
		}
		return null;
	}

	public List<EZSegment> getSegments() {
		return segments;
	}

	@SuppressWarnings("unchecked")
	@Override
	public EZEntityID clone() throws CloneNotSupportedException {
		EZEntityID copy = (EZEntityID) super.clone();
		copy.segments = (ArrayList<EZSegment>) segments.clone();
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EZEntityID && segments.equals(((EZEntityID) obj).segments);
	}

	@Override
	public int hashCode() {
		return segments.hashCode();
	}

	@Override
	public String toString() {
		return segments.toString();
	}
}
