// Stand-in for the EZ Source client's entry of the resolutions journal: an applied resolution, the values it set, and
// the type id, id and ancestor of the calling program; an entry is itself (its id), whatever copy of it one holds.
package com.ez.mainframe.override.resolutions.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JournalEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id = UUID.randomUUID().toString();
	public Resolution resolution;
	public Set<ValuesTriplet<String, Integer, String>> newValues;
	public String programType;
	public String programId;
	public String ancestor;

	public JournalEntry(Resolution resolution, String programType, String programId, String ancestor) {
		this.resolution = resolution;
		this.newValues = new HashSet<ValuesTriplet<String, Integer, String>>(resolution.values);
		this.programType = programType;
		this.programId = programId;
		this.ancestor = ancestor;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JournalEntry && id.equals(((JournalEntry) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return resolution + (resolution.isManual() ? " (manual)" : "");
	}
}
