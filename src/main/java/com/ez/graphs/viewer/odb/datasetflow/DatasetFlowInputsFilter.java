/*
 * Builds the wizard where a user picks datasets for a dataset flow analysis, then turns the picks
 * into analysis context values. getWizard assembles the pages, which depend on report mode and on
 * the "test" system property. processWizardData reads the "selected resources" list from the
 * finished wizard, builds one entity id per selected dataset from project and dataset segments,
 * and stores the ids, the dataset names and the selected path in the analysis. Report mode is
 * fixed at construction: the public constructor gives interactive mode, and subclasses can pass
 * true.
 */
package com.ez.graphs.viewer.odb.datasetflow;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.gdb.core.collectors.ODBDatasetCollector;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.gui.datasetflow.SelectDatasetsAndDirectionPage;
import com.ez.mainframe.gui.filters.ProjectInputsFilter;
import com.ez.mainframe.gui.preferences.PreferenceUtils;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.dataset.MultipleVSAMInput;
import com.ez.mainframe.model.dataset.VSAMInput;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectPathPage;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.model.segments.EZSourceDatasetIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatasetFlowInputsFilter extends ProjectInputsFilter {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of ExampleSoft\n" +
			"5737-B16\n" +
			"© Copyright ExampleSoft 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with ExampleSoft.\n\n";

	boolean isForReport = false;

	public DatasetFlowInputsFilter() {
		this(false);
	}

	protected DatasetFlowInputsFilter(boolean forReport) {
		isForReport = forReport;
	}

	protected PrepareReportWizard getWizard() {

		PrepareReportWizard wizard = new PrepareReportWizard();

		String wizardName = getWizardTitle();
		wizard.setWindowTitle(wizardName);

		// Add page to allow selection of resources
		String pageTitle = Messages.getString(DatasetFlowInputsFilter.class, "resourcesPage.title"); //$NON-NLS-1$
		String pageDesc = Messages.getString(DatasetFlowInputsFilter.class, "resourcesPage.description"); //$NON-NLS-1$

		// Report mode uses the page's short constructor without title or description; interactive
		// mode passes the localized title and description together with its flags.
		SelectDatasetsAndDirectionPage<BaseResourceInput4GUI> selectDatasetsAndDirectionPage = isForReport ? 
						new SelectDatasetsAndDirectionPage<BaseResourceInput4GUI>("programs page") 
								: new SelectDatasetsAndDirectionPage<BaseResourceInput4GUI>("programs page", pageTitle, pageDesc, true, false, true);
		selectDatasetsAndDirectionPage.setErrMsgNoResource(Messages.getString(DatasetFlowInputsFilter.class, "err.message")); //$NON-NLS-1$
		selectDatasetsAndDirectionPage.setLeftGroupLabel(Messages.getString(DatasetFlowInputsFilter.class, "av.object.type")); //$NON-NLS-1$
		selectDatasetsAndDirectionPage.setRightGroupLabel(Messages.getString(DatasetFlowInputsFilter.class, "sel.object.type")); //$NON-NLS-1$

		// The appendix value is shown only in report mode.
		selectDatasetsAndDirectionPage.setShowAppendixValue(isForReport);

		PreferenceUtils.getPreferenceStore().getBoolean("displayTemporaryDatasets");

		ODBDatasetCollector datasetCollector = new ODBDatasetCollector();

		selectDatasetsAndDirectionPage.setResourcesCollector(datasetCollector);

		wizard.addPage(selectDatasetsAndDirectionPage);

		// The path page replaces the exclusion page only in interactive mode with the "test"
		// property set; reports always get the exclusion page.
		if (!isForReport && (System.getProperty("test") != null)) {
			SelectPathPage selectPathPage = new SelectPathPage("tests page");
			wizard.addPage(selectPathPage);
		} else {
			// The exclusion page reuses the same page type with no title and its own description.
			SelectDatasetsAndDirectionPage<BaseResourceInput4GUI> selectExcludedDatasetsPage = new SelectDatasetsAndDirectionPage<BaseResourceInput4GUI>(
					"Datasets to be excluded", null, Messages.getString(DatasetFlowInputsFilter.class, "excludeDatasetsPage.description"), false, false, false);
			selectExcludedDatasetsPage.setLeftGroupLabel(Messages.getString(DatasetFlowInputsFilter.class, "av.object.type")); //$NON-NLS-1$
			selectExcludedDatasetsPage.setRightGroupLabel(Messages.getString(DatasetFlowInputsFilter.class, "sel.object.type")); //$NON-NLS-1$
			selectExcludedDatasetsPage.setErrMsgNoResource(Messages.getString(DatasetFlowInputsFilter.class, "err.message")); //$NON-NLS-1$
			wizard.addPage(selectExcludedDatasetsPage);
		}

		return wizard;
	}

	protected String getWizardTitle() {
		return Messages.getString(DatasetFlowInputsFilter.class, "wizard.title"); //$NON-NLS-1$
	}

	@SuppressWarnings({ "unchecked" })
	protected void processWizardData(PrepareReportWizard wizard, AbstractAnalysis analysis) {
		// save selected resources to entityid and set as analysis context
		// values
		Collection<BaseMainframeResource4GUI> selected = (Collection<BaseMainframeResource4GUI>) wizard
				.getList("selected resources");

		// If the wizard returns no selection list, the analysis context is left unchanged.
		if (selected != null) {

			List inputsList = new ArrayList();

			Set<String> inputNames = new HashSet<String>();

			ProjectInfo projectInfo = (ProjectInfo) analysis.getContextValue("PROJECT_INFO");
			// One project segment is shared by every entity built in the loop.
			EZSourceProjectIDSg prjIdSg = new EZSourceProjectIDSg(projectInfo);

			for (BaseMainframeResource4GUI inpt : selected) {
				// Each selected object must be a VSAMInput that is also a MultipleVSAMInput;
				// otherwise the casts throw ClassCastException.
				VSAMInput vsi = (VSAMInput) (Object) inpt.getObject();
				EZEntityID entity = new EZEntityID();
				entity.addSegment(prjIdSg);				
				Integer dsID = vsi.getResourceID();
				String dsMemberName = ((MultipleVSAMInput) (Object) vsi).getMemberName();
				Integer generationNumber = vsi.getGenerationNumber();							
				EZSourceDatasetIDSg dsIdSg = new EZSourceDatasetIDSg(vsi.getName(), dsID, dsMemberName, generationNumber);
				entity.addSegment(dsIdSg);
				inputsList.add(entity);
				// Names go into a set while entities go into a list, so two selections with the
				// same dataset name, such as different members or generations, give two entities
				// but one name.
				inputNames.add(dsIdSg.getDatasetName());
			}

			// These three context keys are what the analysis reads as its inputs, names and path.
			analysis.addContextValue("input_list", inputsList);
			analysis.addContextValue("inputs name string", inputNames);
			analysis.addContextValue("selected path", wizard.getSelectedPath());
		}
	}
}
