// Stand-in for the EZ Source client's properties-view bean of a statement: its statement type id.
package com.ez.mainframe.model;

public class StatementNode {

	private final String stmtType;

	public StatementNode(String stmtType) {
		this.stmtType = stmtType;
	}

	@Override
	public String toString() {
		return "statement type " + stmtType;
	}
}
