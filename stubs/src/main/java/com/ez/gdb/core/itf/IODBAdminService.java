// Stand-in for the EZ Source client's graph-database administration service.
package com.ez.gdb.core.itf;

public interface IODBAdminService {

	boolean hasDatabase(String projectName);
}
