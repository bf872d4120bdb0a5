// Stand-in for the EZ Source client's connection to the project's relational repository. Only its type and the
// executeSQL(String) signature are here for now: the body (an embedded H2 database made from a script in
// stubs/src/main/resources) comes later, so executeSQL throws UnsupportedOperationException.
package com.ez.ezsource.connection;

public class EZSourceConnection {

	/** runs a query on the repository: one String[] per row, one String per column */
	public String[][] executeSQL(String sql) throws EZSourceConnectionException {
		throw new UnsupportedOperationException("the relational repository is not available yet: " + sql);
	}
}
