// Stand-in for the EZ Source client's SQL table resource of the selection pages.
package com.ez.gdb.core.analysis.inputs;

import com.ez.common.model.BaseResourceInput;

public class SQLTable extends BaseResourceInput {

	private static final long serialVersionUID = 1L;

	public SQLTable(String tableName) {
		super(tableName, (String) null);
	}

	public String getSqlTableName() {
		return getName();
	}

	@Override
	public String getTypeText() {
		return "SQL table";
	}
}
