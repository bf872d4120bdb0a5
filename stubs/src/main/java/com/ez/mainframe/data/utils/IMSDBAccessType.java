// Stand-in for the EZ Source client's IMS database access types, in the order of the access type ids (1-based) the
// graph database stores.
package com.ez.mainframe.data.utils;

public enum IMSDBAccessType {
	HDAM, HIDAM, HISAM, HSAM, SHISAM, SHSAM, GSAM, DEDB, MSDB, INDEX, LOGICAL, PHDAM, PHIDAM, PSINDEX
}
