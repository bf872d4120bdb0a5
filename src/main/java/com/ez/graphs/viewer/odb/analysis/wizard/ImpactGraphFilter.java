/*
 * Decides whether a selection can be taken as input: resource inputs such as variables, SQL tables
 * and fields or datasets, or a lone program or include, each tied to program type id 2 wherever a
 * type is checked. checkResources first demands that all inputs share one class before handing
 * over to the superclass check. verifySpecificCondition finds the owning project's info and passes
 * it to checkDefinition, which prefers the database service's answer over the project's own
 * definition flag.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.gdb.core.itf.IODBAdminService;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceDataset;
import com.ez.internal.analysis.config.inputs.EZSourceInclude;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.analysis.config.inputs.EZSourceSQLTable;
import com.ez.internal.analysis.config.inputs.EZSourceSQLTableField;
import com.ez.internal.analysis.config.inputs.EZSourceVariable;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.filters.AbstractSingleMainframeProjectOrResourcesFilter;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProgramTypeIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ez.workspace.model.segments.EZSourceVariableIDSg;

import java.util.Collection;
import java.util.Map;

public class ImpactGraphFilter extends AbstractSingleMainframeProjectOrResourcesFilter {

	protected boolean checkDefinition(ProjectInfo pInfo) {
		// The project's own definition flag is the result only when no IODBAdminService is
		// registered.
		boolean ok = pInfo.hasDefinition();
		// when the database service is available, its answer decides
		String pName = pInfo.getName();
		IODBAdminService service = ServiceUtils.getService(IODBAdminService.class);
		if (service != null) {
			ok = service.hasDatabase(pName);
		}
		return ok;
	}

	// all inputs must share one class, and only a single SQL table is accepted
	@Override
	protected boolean checkResources(Collection inputs) {
		boolean accepted = true;
		Class clazz = null;
		for (Object inpObj : inputs) {
			// clazz holds the previous element's class, so any change of class between neighbours
			// rejects; comparing neighbours is enough because one mismatch anywhere fails the
			// whole set.
			if (clazz != null && !inpObj.getClass().equals(clazz)) {
				accepted = false;
			} else if (inpObj instanceof EZSourceSQLTable && clazz != null) {
				accepted = false;
			}
			clazz = inpObj.getClass();
		}
		// The superclass check runs only for sets that passed both rules here.
		return accepted ? super.checkResources(inputs) : accepted;
	}

	protected boolean isAcceptedResourceInput(Object inpObj) {
		boolean ret = false;
		if (inpObj instanceof EZSourceVariable) {
			EZEntityID entity = ((EZSourceVariable) inpObj).getEntID();
			EZSourceProgramTypeIDSg prgtypeSg = (EZSourceProgramTypeIDSg) entity.getSegment(EZSourceProgramTypeIDSg.class);
			EZSourceVariableIDSg varSg = (EZSourceVariableIDSg) entity.getSegment(EZSourceVariableIDSg.class);
			Integer progrTypeId = prgtypeSg.getProgramTypeId();
			// A variable qualifies only when its ID carries a variable segment and its program
			// type id is 2.
			if (varSg != null && progrTypeId == 2) {
				ret = true;
			}
		} else {
			// Because && binds tighter than ||, the load-module and CICS tests apply only to
			// datasets; SQL fields and tables are accepted outright.
			ret = inpObj instanceof EZSourceSQLTableField || inpObj instanceof EZSourceSQLTable || inpObj instanceof EZSourceDataset &&
					!((Boolean) ((EZObjectType) inpObj).getProperty("holds the load modules of the program to be executed in the JCL")) &&
							!isCICSds((EZObjectType) inpObj);
		}
		return ret;
	}


	protected boolean isAcceptedPrgInput(Object inpObj, Collection inputs) {
		boolean ret = false;
		// Programs and includes are accepted only as the sole selected item.
		if (inputs.size() == 1 && inpObj instanceof EZSourceProgram) {
			EZSourceProgram ezPrg = (EZSourceProgram) inpObj;
			Map<String, Object> properties = ezPrg.getProperties();
			
			// The flag must be present and true; then the type id from the program segment, not
			// from a program-type segment, is compared with 2.
			if ((Boolean) properties.get("program occur") != null && 
						Boolean.valueOf (properties.get("program occur").
								equals (Boolean.valueOf ( true)))) {	
				EZEntityID entid = ezPrg.getEntID();		
				if (entid != null) {
					EZSourceProgramIDSg prgSg = (EZSourceProgramIDSg) entid.getSegment(EZSourceProgramIDSg.class);
					if (prgSg != null) {
						ret = prgSg.getTypeId() == 2;
					}
				}
			}
		} else if (inputs.size() == 1 && inpObj instanceof EZSourceInclude) {
			EZSourceInclude ezInclude = (EZSourceInclude) inpObj;
			Map<String, Object> properties = ezInclude.getProperties();
			
			// For includes the flag must be present and false, and then the program-type segment
			// must give type id 2.
			if ((Boolean) properties.get("include is not on disk") != null && 
					Boolean.valueOf (properties.get("include is not on disk").
							equals (Boolean.valueOf ( false)))) {	
				EZEntityID entid = ezInclude.getEntID();		
				if (entid != null) {
					EZSourceProgramTypeIDSg prgSg = (EZSourceProgramTypeIDSg) entid.getSegment(EZSourceProgramTypeIDSg.class);
					if (prgSg != null) {
						ret = prgSg.getProgramTypeId() == 2;
					}
				}
			}
		}
		return ret;
	}
	
	protected boolean verifySpecificCondition(EZObjectType inpObj) {
		boolean ret = false;
		if (inpObj != null) {
			// Project info stored directly on the object wins; the project segment of its entity
			// ID is the fallback.
			ProjectInfo pInfo = (ProjectInfo) inpObj.getProperty("PROJECT_INFO");
			if (pInfo == null) {
				EZEntityID entity = inpObj.getEntID();
				if (entity != null) {
					EZSourceProjectIDSg prjIdSg = (EZSourceProjectIDSg) entity.getSegment(EZSourceProjectIDSg.class);
					if (prjIdSg != null) {
						pInfo = prjIdSg.getProjectInfo();
					}
				}
			}
			// With no project found, the object is rejected without consulting the database
			// service.
			if (pInfo != null) {
				ret = checkDefinition(pInfo);
			}
		}
		return ret;
	}

}
