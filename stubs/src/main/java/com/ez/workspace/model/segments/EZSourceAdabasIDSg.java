// Stand-in for the EZ Source client's EZSourceAdabasIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceAdabasIDSg extends EZSegment {

	private String name;
	private String fileName;
	private String dbName;

	public EZSourceAdabasIDSg(String name) {
		this.name = name;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	@Override
	protected Object[] values() {
		return new Object[] { name, fileName, dbName };
	}
}
