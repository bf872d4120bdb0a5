// Stand-in for the EZ Source client's call-graph node legend: one legend entry per node type, named after it.
package com.ez.cobol.callgraph;

import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public enum CallgraphNodeLegendInfo implements IGraphNodeLegendInfo {
	ADABAS,
	ADS_DIALOG,
	ADS_MAP,
	ADS_PROCESS,
	API,
	API_SERVICE,
	ASSEMBLER,
	ASSEMBLER_CSECT,
	ASSEMBLER_ENTRY_POINT,
	CL,
	COBOL,
	COBOL_VARIABLE,
	DAL_FILE,
	DATACOM_TABLE,
	DBI_TABLE,
	FILE,
	GENERIC_TRANSACTION,
	IDMSX_RECORD,
	IDMSX_SET,
	IDMS_RECORD,
	IDMS_SET,
	IMS_DB_LOGIC_SEGMENT,
	IMS_DB_SEGMENT,
	IMS_SCREEN,
	IMS_TRANSACTION,
	JAVA_PROGRAM,
	JCL_JOB,
	JCL_PGM,
	MAP,
	MAP_GENERIC,
	NATURAL,
	PL1,
	QUEUE,
	QUEUE_MANAGER,
	REXX,
	SCL,
	SMART_DB_MODULE,
	SMART_SUBROUTINE,
	SQL_FIELD_TABLE,
	SQL_TABLE,
	TERMINAL,
	TERMINAL_OR_TRANSACTION,
	TRANSACTION,
	UNKNOWN;

	@Override
	public String getLegendLabel() {
		return name().replace('_', ' ');
	}

	@Override
	public String getNodeTypeClass() {
		return name();
	}

	@Override
	public String getGraphImagePath() {
		return name().toLowerCase() + ".svg";
	}

	@Override
	public TSEColor getTSEColor() {
		return TSEColor.white;
	}
}
