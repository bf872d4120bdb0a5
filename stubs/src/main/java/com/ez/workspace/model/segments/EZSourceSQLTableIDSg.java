// Stand-in for the EZ Source client's EZSourceSQLTableIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceSQLTableIDSg extends EZSegment {

	private String sqlTableName;

	public EZSourceSQLTableIDSg(String sqlTableName) {
		this.sqlTableName = sqlTableName;
	}

	public String getSQLTableName() {
		return sqlTableName;
	}

	@Override
	protected Object[] values() {
		return new Object[] { sqlTableName };
	}
}
