// Stand-in for the EZ Source client's program types, by the type id the graph database stores.
package com.ez.mainframe.model;

public enum ProgramType {
	UNKNOWN(0), COBOL(1), PL1(2), NATURAL(3), CL(7), ASSEMBLER(8), REXX(9), ASSEMBLER_CSECT(15), ASSEMBLER_ENTRY_POINT(16),
	SCL(19), JAVA(22);

	private final int id;

	ProgramType(int id) {
		this.id = id;
	}

	/** the type of the id; UNKNOWN for an id that is not a program type */
	public static ProgramType fromID(Integer id) {
		for (ProgramType t : values()) {
			if (t.id == id) {
				return t;
			}
		}
		return UNKNOWN;
	}
}
