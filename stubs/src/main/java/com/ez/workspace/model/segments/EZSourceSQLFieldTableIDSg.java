// Stand-in for the EZ Source client's EZSourceSQLFieldTableIDSg identity segment: holds the values it is built with.
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;

public class EZSourceSQLFieldTableIDSg extends EZSegment {

	private String sqlFieldName;
	private Integer resId;
	private String sqlTableName;

	public EZSourceSQLFieldTableIDSg(String sqlFieldName, Integer resId, String sqlTableName) {
		this.sqlFieldName = sqlFieldName;
		this.resId = resId;
		this.sqlTableName = sqlTableName;
	}

	public String getSQLFieldName() {
		return sqlFieldName;
	}

	public String getSQLTableName() {
		return sqlTableName;
	}

	@Override
	protected Object[] values() {
		return new Object[] { sqlFieldName, resId, sqlTableName };
	}
}
