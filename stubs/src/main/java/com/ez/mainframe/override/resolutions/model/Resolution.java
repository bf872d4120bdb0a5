// Stand-in for the EZ Source client's resolution of a dynamic call: the call's location (path, line, statement type)
// and context (calling program, its path and sequence), and the called programs (values); solved when it has values.
package com.ez.mainframe.override.resolutions.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Resolution implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer CONTEXT_SEQUENCE_DEFAULT_VALUE = 0;

	public String path;
	public Integer line;
	public Integer stmtType;
	public Integer resType;
	public Integer index;
	public Integer priority;
	public String contextName;
	public String contextPath;
	public Integer contextSeq = CONTEXT_SEQUENCE_DEFAULT_VALUE;
	public Date creationDate;
	public Set<ValuesTriplet<String, Integer, String>> values = new HashSet<ValuesTriplet<String, Integer, String>>();

	/** true for a resolution a user made */
	public boolean isManual() {
		return false;
	}

	public boolean isSolved() {
		return values != null && !values.isEmpty();
	}

	public Integer getType() {
		return resType;
	}

	/** the same call in the same context, whatever the values */
	public boolean equalNoValues(Resolution r) {
		return Objects.equals(path, r.path) && Objects.equals(line, r.line) && Objects.equals(stmtType, r.stmtType)
				&& Objects.equals(resType, r.resType) && Objects.equals(index, r.index) && Objects.equals(contextName, r.contextName)
				&& Objects.equals(contextPath, r.contextPath) && Objects.equals(contextSeq, r.contextSeq);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && equalNoValues((Resolution) o) && Objects.equals(values, ((Resolution) o).values);
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, line, stmtType, contextName, contextPath, contextSeq);
	}

	@Override
	public String toString() {
		return contextName + " line " + line + " (" + path + ") -> " + values;
	}
}
