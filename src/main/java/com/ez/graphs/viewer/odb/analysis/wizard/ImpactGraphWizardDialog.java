/*
 * Prepares each page of the impact wizard just before it is shown. handlePageChanging reads the
 * target page's name and values the wizard holds, such as the target option, datasource type,
 * selected SQL table and project info. It then gives the page its labels, title and a collector
 * that supplies its resources, and for selection pages starts a search to fill them. Page names
 * here must match those used in the wizard's routing. backPressed clears stored selections before
 * stepping back, so a page shown again starts without the earlier choice.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.gdb.core.analysis.inputs.SQLTable;
import com.ez.gdb.core.collectors.ODBDatasetCollector;
import com.ez.gdb.core.collectors.ODBProgramCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.ODBTableCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.ODBDALCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.ODBIncludeCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.ODBScreenCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.ODBTableFieldsCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.VariableDetailProvider;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.mainframe.gui.wizard.MultiSelectionPage;
import com.ez.mainframe.gui.wizard.SingleSelectionPage;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.ReportWizardDialog;
import com.ez.report.application.ui.wizard.SelectAbstractProgramsPage;
import com.ez.report.application.ui.wizard.SelectProgramsPage;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard dialog for the impact graph wizard.
 */
public class ImpactGraphWizardDialog extends ReportWizardDialog{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\u00a9 Copyright Example Corp. 2003, 2017.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	/**
	 * Logger for this class
	 */
	private static final Logger L = LoggerFactory.getLogger(ImpactGraphWizardDialog.class);

	/**
	 * Kept from the constructor and cast to PrepareReportWizard wherever values are read or set,
	 * so the wizard passed in must be of that type.
	 */
	IWizard wizard = null;
	
	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param newWizard
	 */
	public ImpactGraphWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		wizard = newWizard;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handlePageChanging(PageChangingEvent event) {
		L.debug("handlePageChanging()::{}", event);
		// Page about to be shown; every branch below is chosen by its name.
		IWizardPage nextPage = (IWizardPage)event.getTargetPage();
		((ProjectInfo)((PrepareReportWizard) wizard).getValue("PROJECT_INFO")).getName();
		
		// resources page or single program/include page
		if("resources page".equals(nextPage.getName()) || 
				"singleProgOrIncludePage".equals(nextPage.getName())) {
			String datasourceType = (String)((PrepareReportWizard) wizard).getValue("datasourceType");
			// The target option is used with equals, so it must be set by the time these two pages
			// are reached.
			String target = (String)((PrepareReportWizard) wizard).getValue("targetSelectionOption");
			// Program and include targets use the single-selection page, while the DATASET,
			// DAL_FILE and BMS_PROXY datasource types use the multi-selection resources page. Each
			// cast assumes the page has that type.
			if(target.equals("locVarInPrograms")){
				((SingleSelectionPage)nextPage).setLeftGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "available.program.type"));
				ODBProgramCollector pc = new ODBProgramCollector();
				((SingleSelectionPage)nextPage).setResourcesCollector(pc);
				
				// The detailed title takes the localized type name as its argument; the include
				// and SQL branches repeat this with their own type.
				String title = Messages.getString(ImpactGraphWizardDialog.class, "title.detailed", new String[]{Messages.getString(ImpactGraphWizardDialog.class, "program.type")});
				String description = Messages.getString(ImpactGraphWizardDialog.class, "description");
				
				((SingleSelectionPage) nextPage).setTitle(title);
				((SingleSelectionPage) nextPage).setDescription(description);
				
			} else if(target.equals("locVarInIncludes")){
				((SingleSelectionPage)nextPage).setLeftGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "available.include.type"));
				ODBIncludeCollector pc = new ODBIncludeCollector();
				((SingleSelectionPage)nextPage).setResourcesCollector(pc);
				
				String title = Messages.getString(ImpactGraphWizardDialog.class, "title.detailed", new String[]{Messages.getString(ImpactGraphWizardDialog.class, "include.type")});
				String description = Messages.getString(ImpactGraphWizardDialog.class, "description");
				
				((SingleSelectionPage) nextPage).setTitle(title);
				((SingleSelectionPage) nextPage).setDescription(description);
				
			} else if((target.equals("browseDatasourceType")) && (datasourceType.equals(ImpactReportMainPage.DATASET))){
				// dataset selected
				// set specific captions 
				((SelectProgramsPage) nextPage).setLeftGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "available.dataset.res") );
				((SelectProgramsPage) nextPage).setRightGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "selected.dataset.res"));
				// set the datasets data provider
				ODBDatasetCollector datasetCollector = new ODBDatasetCollector(true);
				((SelectProgramsPage) nextPage).setResourcesCollector(datasetCollector);
			
			} else if((target.equals("browseDatasourceType")) && (datasourceType.equals(ImpactReportMainPage.DAL_FILE))){
				// dal selected
				// set specific captions 
				((SelectProgramsPage) nextPage).setLeftGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "available.dal.res") );
				((SelectProgramsPage) nextPage).setRightGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "selected.dal.res"));
				// set the dals data provider
				ODBDALCollector dalCollector = new ODBDALCollector();
				((SelectProgramsPage) nextPage).setResourcesCollector(dalCollector);
			
			} else if((target.equals("browseDatasourceType")) && (datasourceType.equals(ImpactReportMainPage.BMS_PROXY))){
				// bms/proxy selected
				// set specific captions 
				((SelectProgramsPage) nextPage).setLeftGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "available.bmsproxy.res") );
				((SelectProgramsPage) nextPage).setRightGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "selected.bmsproxy.res"));
				// set the bms/proxy data provider
				ODBScreenCollector bmsproxyCollector = new ODBScreenCollector();
				((SelectProgramsPage) nextPage).setResourcesCollector(bmsproxyCollector);
			
			}
		}
		
		//single sql table page 
		
		if("single sql resource Page".equals(nextPage.getName())){
			((SingleSelectionPage)nextPage).setLeftGroupLabel(Messages.getString(ImpactGraphWizardDialog.class, "available.sql.table.res"));
			ODBTableCollector sqlTablesCollector = new ODBTableCollector();
			((SingleSelectionPage)nextPage).setResourcesCollector(sqlTablesCollector);
			
			String title = Messages.getString(ImpactGraphWizardDialog.class, "title.detailed", new String[]{Messages.getString(ImpactGraphWizardDialog.class, "sql.type")});
			String description = Messages.getString(ImpactGraphWizardDialog.class, "description");
			
			((SingleSelectionPage) nextPage).setTitle(title);
			((SingleSelectionPage) nextPage).setDescription(description);
		}
		
		if("fields of a table page".equals(nextPage.getName())){
			
			@SuppressWarnings("unchecked")
			ArrayList<BaseMainframeResource4GUI> obj = (ArrayList<BaseMainframeResource4GUI>) ((PrepareReportWizard) wizard).getValue("selectedSQL");			

			// Stores the first selected table's name so that the fields collector and the wizard's
			// routing can read it. Without an SQL selection, any name already stored is used as it
			// is.
			if(obj != null){
				SQLTable sqlTable = (SQLTable) obj.get(0).getObject();
				((PrepareReportWizard) wizard).set("selectedDBTableName", sqlTable.getName());
			}
			

			// The collector is built for the stored table name and lists that table's fields.
			ODBTableFieldsCollector fieldCollector = new ODBTableFieldsCollector((String) ((PrepareReportWizard) wizard).getValue("selectedDBTableName"));
			((MultiSelectionPage)nextPage).setResourcesCollector(fieldCollector);
		} 
		if("variablesPage".equals(nextPage.getName())){
			// The variable provider receives the wizard itself and the current project's name.
			VariableDetailProvider vdp = new VariableDetailProvider((PrepareReportWizard) wizard, ((ProjectInfo)((PrepareReportWizard) wizard).getValue("PROJECT_INFO")).getName());
			((SelectVariablePage)nextPage).setItemProvider(vdp);
		}
		
		// For these two pages the wizard records the direction of the change between the current
		// page and the target page.
		if("singleProgOrIncludePage".equals(nextPage.getName()) || 
				"variablesPage".equals(nextPage.getName())) {			
			//set the change direction for wizard
			IWizardPage currentPage = (IWizardPage)event.getCurrentPage();
			((PrepareReportWizard)this.getWizard()).setChangeDirection(currentPage, nextPage);			
		} 
		
		if ("fields of a table page".equals(nextPage.getName()) || 
				"resources page".equals(nextPage.getName()) || 
				"singleProgOrIncludePage".equals(nextPage.getName()) || 
				"single sql resource Page".equals(nextPage.getName())) {
			
			// These names all belong to selection pages, so the cast holds. The search flag is set
			// before filling so that fillUIWithProgress loads fresh data.
			SelectAbstractProgramsPage page = (SelectAbstractProgramsPage) nextPage;
			page.setRunSearch(true);
			page.fillUIWithProgress();
		}
		else {
			// this page does not need to be filled with data
			L.debug("page: {}", nextPage);
		}
	}

	/**
	 * override the back pressed action for clearing the selected resources list
	 */
	@Override
	protected void backPressed()
	{
		//clean all values
		((PrepareReportWizard) wizard).set("selected resources", null);
		((PrepareReportWizard) wizard).set("selectedSQL", null);
		((PrepareReportWizard) wizard).set("selectedSQLFields", null);
		((PrepareReportWizard) wizard).set("selected variable(s)", null);
		
		// On the variables page "selected id" is kept, so the program or include chosen earlier
		// stays recorded when its page is shown again.
		if(!((PrepareReportWizard) wizard).getContainer().getCurrentPage().getName().equals("variablesPage")){
			((PrepareReportWizard) wizard).set("selected id", null);
		}
				
		// The actual page change happens only after the stored values are cleared.
		super.backPressed();
	}
	
}
