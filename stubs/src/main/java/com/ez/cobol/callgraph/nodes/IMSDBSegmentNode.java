// Stand-in for the EZ Source client's properties-view bean of an IMS database segment.
package com.ez.cobol.callgraph.nodes;

import java.util.List;

public class IMSDBSegmentNode {

	private final String name;
	private final String type;
	private IMSDBNode db;
	private List<String> fieldsList;

	public IMSDBSegmentNode(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public void setDB(IMSDBNode db) {
		this.db = db;
	}

	public List<String> getFieldsList() {
		return fieldsList;
	}

	public void setFieldsList(List<String> fieldsList) {
		this.fieldsList = fieldsList;
	}

	@Override
	public String toString() {
		return name + " " + type + " in " + db + " " + fieldsList;
	}
}
