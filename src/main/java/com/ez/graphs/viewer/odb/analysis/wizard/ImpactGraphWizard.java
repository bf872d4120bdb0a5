/*
 * Decides, for the impact report wizard, which page follows the current one and whether Finish is
 * enabled. Both methods read values that earlier pages stored in the wizard through getValue, such
 * as "actionToogle", "input_type", "targetSelectionOption", "datasourceType" and the current
 * selections. Both look at the container's current page, not the page argument. Returning null
 * from getNextPage makes the current page the last one, and canFinish only allows finishing on
 * such terminal pages once the page itself reports it is complete.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.internal.id.EZEntityID;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.workspace.model.segments.EZSourceIncludeIDSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceVariableIDSg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard for the impact report.
 */
public class ImpactGraphWizard extends PrepareReportWizard {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\u00a9 Copyright Example Corp. 2003, 2017.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canFinish() {
		// Starts as false, so Finish stays disabled on any page not matched below.
		boolean ret = false;
		IWizardPage currentPage = getContainer().getCurrentPage();
		// In load-model mode the load-model page is the last page, so its completeness alone
		// decides.
		if (currentPage == getPage("loadModelPage")) {
			ret = currentPage.isPageComplete();
		} else {
			// Terminal cases. The first is the fields-of-a-table page. The second is the main page
			// when no target option, no program or include input and no table name are set. The
			// third is the resources page for any non-SQL datasource type, because an SQL table
			// leads to a further page instead.
			if (currentPage == getPage("fields of a table page") ||
					((currentPage == getPage("main for impact")) && (getValue("targetSelectionOption") == null && getValue("cobolprg=true or include=false") == null && getValue("selectedDBTableName") == null)) ||
					((currentPage == getPage("resources page")) && (!getValue("datasourceType").equals(ImpactReportMainPage.SQL_TABLE)))) {
				ret = currentPage.isPageComplete(); 
			} else if ((currentPage == getPage("main for impact")) && (getValue("targetSelectionOption") != null)) {
				// With "enterVariableName" the variable is typed on the main page itself, so that
				// page can finish. The other target options need later pages.
				if (getValue("targetSelectionOption").equals("enterVariableName")) {
					ret = currentPage.isPageComplete();
				}
			} else if (currentPage == getPage("variablesPage")) {
				// The variables page ends every variable flow.
				ret = currentPage.isPageComplete();
			}
		}
		
		return ret;
	}
	
	/** {@inheritDoc} */
	@Override
	public IWizardPage getNextPage(final IWizardPage page){
		
		// Any case not matched below returns the argument page unchanged rather than null.
		IWizardPage nextPage = page;
		IWizardPage currentPage = getContainer().getCurrentPage();
		
		// Load-model flow: the main page leads to the load-model page, which ends the wizard.
		if((getValue("actionToogle") != null) && (getValue("actionToogle").equals("loadModel"))){
			
			if(currentPage == getPage("main for impact")){				
				nextPage = getPage("loadModelPage");				
			}else if (currentPage == getPage("loadModelPage")){				
				nextPage = null;				
			}
			
		} else {
		
			// For input_type 0, routing depends on the target option. If that option is null, the
			// argument page is returned.
			if(Integer.class.cast(this.getValue("input_type")).intValue() == 0){
				
				//if we can decide according to the target selection option then let's do it
				if(getValue("targetSelectionOption") != null){
					
					// Browse flow: the main page goes to the single SQL page for SQL tables and to
					// the resources page otherwise. The resources page ends the wizard.
					if(getValue("targetSelectionOption").equals("browseDatasourceType")){
						
						if(currentPage == getPage("main for impact")){
							if(getValue("datasourceType").equals(ImpactReportMainPage.SQL_TABLE)){
								nextPage = getPage("single sql resource Page");
							} else
								nextPage = getPage("resources page");
						}
						
						if(currentPage == getPage("resources page")){
							nextPage = null;
						}
						
						if(currentPage == getPage("single sql resource Page")){
							nextPage = null;
													
							@SuppressWarnings("unchecked")
							ArrayList<BaseMainframeResource4GUI> obj = (ArrayList<BaseMainframeResource4GUI>) this.getValue("selectedSQL");
							// For example, one selected table leads to the fields page, while zero
							// or two tables keep null, so the single SQL page is last.
							if(obj != null && obj.size() == 1) nextPage = getPage("fields of a table page");
						}
						
					}
					
					if (getValue("targetSelectionOption").equals("enterVariableName") && currentPage == getPage("main for impact")) { 
						nextPage = null;
					}
					
					// These are plain ifs, so later checks override earlier ones. The program and
					// include options first set the single program/include page; the checks below
					// then replace it depending on the current page.
					if(getValue("targetSelectionOption").equals("locVarInIncludes") ||
					   getValue("targetSelectionOption").equals("locVarInPrograms")){
						nextPage = getPage("singleProgOrIncludePage");
					} 
				 
					if(currentPage == getPage("singleProgOrIncludePage")){
						// Only with a stored "selected id" does the variables page follow.
						// Otherwise the single program/include page is returned as its own next
						// page.
						ArrayList obj = (ArrayList)getValue("selected id");
						if(obj != null) nextPage = getPage("variablesPage");
					}
					
					if(currentPage == getPage("variablesPage")){
						nextPage = null;
					}
					
					if(currentPage == getPage("fields of a table page")){
						nextPage = null;
					}
				
				}
			} else if (Integer.class.cast(this.getValue("input_type")).intValue() == 1 || Integer.class.cast(this.getValue("input_type")).intValue() == 2){
				// For input_type 1 or 2, the default is no next page; only the main page can lead
				// on.
				nextPage = null;
				
				if(currentPage == getPage("main for impact")){//'Main for Impact' page
					@SuppressWarnings("unchecked")
					List<EZEntityID> inputs = (List<EZEntityID>) this.getValue("cobolprg=true or include=false");
					// Only the first input entry is examined. A program or include that is not
					// already a variable leads to the variables page, and one that is a variable
					// leads nowhere. Without such input, a stored table name leads to its fields
					// page.
					if(inputs != null && (inputs.get(0).getSegment(EZSourceProgramIDSg.class) != null || inputs.get(0).getSegment(EZSourceIncludeIDSg.class) != null)) {
						boolean isVariable = inputs.get(0).getSegment(EZSourceVariableIDSg.class) != null;
						if (!isVariable)
							nextPage = getPage("variablesPage");
					}
					else if(getValue("selectedDBTableName") != null){						
						nextPage = getPage("fields of a table page");
					}									
				}else if (currentPage == getPage("variablesPage")){
					nextPage = null;
				}else if (currentPage == getPage("fields of a table page")){
					nextPage = null;	
				}
			}
		}
		
		return nextPage;
	}

}
