/*
 * Turns the user's workspace selection into a configured impact-analysis wizard, then turns the
 * wizard's answers into analysis context values. The constructor classifies the inputs into
 * INPUT_TYPE. addWizardPages uses that code and the first input's segments to choose the main page
 * and preset wizard values, then adds the selection pages. processWizardData reads back the values
 * stored under each page's selection key and converts them into EZEntityID inputs through the two
 * createEZEntities helpers. It stores those inputs with res_type, name and id lists and an
 * analysis hash, so page property names and the keys read there must stay in step.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.gdb.core.analysis.inputs.SQLTable;
import com.ez.graphs.viewer.odb.impact.ImpactBaseModelAnalysis;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.gui.filters.AbstractProjectInputsFilter;
import com.ez.mainframe.gui.wizard.MultiSelectionPage;
import com.ez.mainframe.gui.wizard.SingleSelectionPage;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.dataset.MultipleVSAMInput;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.model.ProgramInput;
import com.ez.report.application.model.ScreenInput;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.ReportWizardDialog;
import com.ez.report.application.ui.wizard.SelectProgramsPage;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.model.segments.EZSourceDALIDSg;
import com.ez.workspace.model.segments.EZSourceDatasetIDSg;
import com.ez.workspace.model.segments.EZSourceIncludeIDSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProgramTypeIDSg;
import com.ez.workspace.model.segments.EZSourceSQLFieldTableIDSg;
import com.ez.workspace.model.segments.EZSourceSQLTableIDSg;
import com.ez.workspace.model.segments.EZSourceScreenIDSg;
import com.ez.workspace.model.segments.EZSourceVariableIDSg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Input filter for impact analysis; the base filter calls the overridden hooks to build the wizard
 * and dialog and to process the result.
 */
public class ImpactInputsFilter extends AbstractProjectInputsFilter {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n©" //$NON-NLS-1$
			+ " Copyright Example Corp. 2003, 2017.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
			+ "restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

	/**
	 * Used only to report failed EZEntityID clones while building variable inputs.
	 */
	private final static Logger L = LoggerFactory.getLogger(ImpactInputsFilter.class);

	/**
	 * Stays -1 when the first input is neither a project input nor an entity ID; only 0 leads to
	 * the project-style main page.
	 */
	private int INPUT_TYPE = -1;
	private List inputs;
	private ProjectInfo prjInfo;


	@Override
	protected ReportWizardDialog getWizardDialog(PrepareReportWizard wiz, Shell shell) {
		// Gives the base filter the impact-specific dialog in which the wizard is shown.
		return new ImpactGraphWizardDialog(shell, wiz);
	}

	public ImpactInputsFilter(final List inputs, final ProjectInfo prjInfo) {
		this.inputs = inputs;
		this.prjInfo = prjInfo;
		// The type is judged only by the first element, so a mixed list is classified by whatever
		// comes first.
		if (inputs.size() == 1) {
			if (inputs.get(0) instanceof EZSourceProjectInputType) {// a single project input
				INPUT_TYPE = 0;

			}
			if (inputs.get(0) instanceof EZEntityID) {// a single entity input
				INPUT_TYPE = 1;

			}
		} else {
			// several inputs
			if (inputs.get(0) instanceof EZEntityID) {
				// Several entity IDs; like type 1, this later takes the entity branch of
				// addWizardPages.
				INPUT_TYPE = 2;
			}
			if (inputs.get(0) instanceof EZSourceProjectInputType) {
				// Several project inputs.
				INPUT_TYPE = 3;
			}
		}
	}

	@Override
	protected PrepareReportWizard getWizard() {
		ImpactGraphWizard wizard = null;
		if (wizard == null) {
			wizard = new ImpactGraphWizard();
			wizard.setWindowTitle(Messages.getString(ImpactInputsFilter.class, "wizard.title")); //$NON-NLS-1$
			// Stored so the pages can reach the project being analysed.
			wizard.set("PROJECT_INFO", prjInfo);
			addWizardPages(wizard);

		}
		return wizard;
	}

	/**
	 * Adds the pages in a fixed order: main page, resources, single program or include, SQL table,
	 * SQL fields, then variables unless the input already names a variable. Each page's selected
	 * property name is the key processWizardData later reads.
	 */
	private void addWizardPages(ImpactGraphWizard wizard) {
		boolean startOnVariable = false;
		ImpactReportMainPage mainPage = null;
		// A single project input gets the graph main page plus a model-loading page labelled with
		// the project name; every other type is treated as entity input.
		if (INPUT_TYPE == 0) {
			ImpactGraphMainPage graphMainPage = new ImpactGraphMainPage("main for impact", true, true);
			graphMainPage.setTitle(Messages.getString(ImpactInputsFilter.class, "main.page.title.target")); //$NON-NLS-1$

			wizard.addPage(graphMainPage);
			// The project name passed here labels the model-loading page, which only the project
			// case adds.
			wizard.addPage(new LoadModelPage("loadModelPage", prjInfo.getName()));
		}

		else {
			// entity input: preset the wizard from the selected resource
			mainPage = new ImpactReportMainPage("main for impact", true, false);
			mainPage.setTitle(Messages.getString(ImpactInputsFilter.class, "main.page.title.target")); //$NON-NLS-1$

			EZEntityID ezEntity = (EZEntityID) inputs.get(0);
			// A single SQL table input stores the table name;
			// createEZEntitiesForResourcesOrSQLFields later copies it into each SQL field segment
			// it builds.
			if ((ezEntity.getSegment(EZSourceSQLTableIDSg.class) instanceof EZSourceSQLTableIDSg) && inputs.size() == 1
					) {

				EZSourceSQLTableIDSg sqlTableIDSg = (EZSourceSQLTableIDSg) ezEntity
						.getSegment(EZSourceSQLTableIDSg.class);
				String sqlTableName = sqlTableIDSg.getSQLTableName();

				wizard.set("selectedDBTableName", sqlTableName);
			}

			else if (inputs.size() == 1
					&& ezEntity.getSegment(EZSourceIncludeIDSg.class) instanceof EZSourceIncludeIDSg) {
				// The same key is used for include and program inputs; the value is the whole
				// input list.
				wizard.set("cobolprg=true or include=false", inputs);
			} else if (inputs.size() == 1
					&& ezEntity.getSegment(EZSourceProgramIDSg.class) instanceof EZSourceProgramIDSg) {
				wizard.set("cobolprg=true or include=false", inputs);
			}

			wizard.addPage(mainPage);
			EZSourceVariableIDSg varSg = (EZSourceVariableIDSg) ezEntity.getSegment(EZSourceVariableIDSg.class);
			// When the first entity already carries a variable, the target is preset to that name
			// and the variables page is not added below.
			startOnVariable = varSg != null;
			if (startOnVariable) {
				wizard.set("targetSelectionOption", "enterVariableName");
				wizard.set("varName", varSg.getResourceName());
			}
		}

		// Published so the pages can branch on how the wizard was opened.
		wizard.set("input_type", INPUT_TYPE);
		// R E S O U R C E S page
		SelectProgramsPage<BaseResourceInput4GUI> rsp = new SelectProgramsPage<BaseResourceInput4GUI>(
				"resources page",
				Messages.getString(ImpactInputsFilter.class, "res.title.page"), //$NON-NLS-1$
				Messages.getString(ImpactInputsFilter.class, "res.description.page")); //$NON-NLS-1$
		// Read back in processWizardData as the list of chosen resources.
		rsp.setSelectedPropName("selected resources");
		wizard.addPage(rsp);
		// C O B O L P R O G R A M or I N C L U D E P A G E
		SingleSelectionPage<ProgramInput> ssp = new SingleSelectionPage<ProgramInput>(
				"singleProgOrIncludePage", false);
		// Read back as the selected program or include that variables are searched in.
		ssp.setSelectedPropName("selected id");
		wizard.addPage(ssp);

		// S Q L T A B L E page
		SingleSelectionPage<BaseResourceInput4GUI> sspSQL = new SingleSelectionPage<BaseResourceInput4GUI>(
				"single sql resource Page", false);
		// Fallback for "selected resources" when a single SQL table is the target.
		sspSQL.setSelectedPropName("selectedSQL");
		wizard.addPage(sspSQL);

		// S Q L F I E L D P A G E
		MultiSelectionPage<SQLField> fsp = new MultiSelectionPage<SQLField>("fields of a table page",
				false);
		fsp.setLeftGroupLabel(Messages.getString(ImpactInputsFilter.class, "av.sql.fields.wizard.page.object.type")); //$NON-NLS-1$
		fsp.setRightGroupLabel(Messages.getString(ImpactInputsFilter.class, "sel.sql.fields.wizard.page.object.type")); //$NON-NLS-1$
		// When present, this switches processWizardData to the SQL field branch.
		fsp.setSelectedPropName("selectedSQLFields");
		fsp.setErrMsgNoResource(Messages.getString(ImpactInputsFilter.class,
				"sql.fields.wizard.page.err.message")); //$NON-NLS-1$
		fsp.setTitle(Messages.getString(ImpactInputsFilter.class, "sql.fields.wizard.page.title")); //$NON-NLS-1$
		fsp.setDescription(Messages.getString(ImpactInputsFilter.class, "sql.fields.wizard.page.description")); //$NON-NLS-1$
		wizard.addPage(fsp);

		// V A R I A B L E S page
		if (!startOnVariable) {
			SelectVariablePage vsp = new SelectVariablePage("variablesPage");
			// Its list items are read in createEZEntitiesForProgsOrIncludes, where index 1 is the
			// variable name, index 2 its id and the last element a program name.
			vsp.setSelectionKey("selected variable(s)");
			wizard.addPage(vsp);
		}
	}

	/**
	 * Transfers the wizard selections into the analysis context as input
	 * entities, resource type and related keys.
	 */

	@SuppressWarnings("unchecked")
	@Override
	protected void processWizardData(PrepareReportWizard wizard, AbstractAnalysis analysis) throws Exception {
		List<EZEntityID> inputEntities = new ArrayList<EZEntityID>();

		// Branch order decides the analysis kind: chosen resources or SQL table first, then a
		// program or include, then a preset variable name, then the raw input list.
		Object selRes = wizard.getValue("selected resources");// list of BaseMainframeResource4GUI
		if (selRes == null) {
			// S Q L T A B L E A N A L Y S I S
			selRes = wizard.getValue("selectedSQL");
		}

		Object selIDs = wizard.getValue("selected id");
		Object selSQLFields = wizard.getValue("selectedSQLFields");
		// Without SQL fields, the resources themselves become inputs. The DAL id map takes
		// precedence over the BMS proxy map, and only a non-empty map is copied to the context.
		if (selRes != null && selSQLFields == null) {
			createEZEntitiesForResourcesOrSQLFields(wizard, (ArrayList<BaseMainframeResource4GUI>) selRes,
					inputEntities);
			if (wizard.getValue("dal_ids_key") != null
					&& !((Map) wizard.getValue("dal_ids_key")).isEmpty()) {
				analysis.addContextValue("dal_ids_key",
						wizard.getValue("dal_ids_key"));
			} else if (wizard.getValue("bmsproxy_ids_key") != null
					&& !((Map) wizard.getValue("bmsproxy_ids_key")).isEmpty()) {
				analysis.addContextValue("bmsproxy_ids_key",
						wizard.getValue("bmsproxy_ids_key"));
			}
		} else if (selRes != null && selSQLFields != null) {
			// The SQL field selections replace the resource list as inputs, so the selected table
			// itself is not added.
			createEZEntitiesForResourcesOrSQLFields(wizard, (ArrayList<BaseMainframeResource4GUI>) selSQLFields,
					inputEntities);
			analysis.addContextValue("res_type", "sqlField");
		} else if (selIDs != null) {

			// Variable analysis: the selected program or include is combined with the chosen
			// variables.
			createEZEntitiesForProgsOrIncludes(analysis, wizard, (ArrayList) selIDs, inputEntities);
			analysis.addContextValue("res_type", "variable");

		} else if (wizard.getValue("targetSelectionOption") != null) {
			// Only the preset variable case is handled; another option value with no selections
			// leaves the context unchanged here.
			if (wizard.getValue("targetSelectionOption").equals("enterVariableName")) {
				String varName = (String) wizard.getValue("varName");
				List<String> list = new ArrayList<String>();
				analysis.addContextValue("resource_name_key", list);
				analysis.addContextValue("res_type", "variable");
				List<Integer> ids = new ArrayList<Integer>();
				analysis.addContextValue("var_ids_key", ids);
				List<EZEntityID> inpts = (List<EZEntityID>) analysis
						.getContextListValue("input_list");
				// Names and ids are collected from every entity of input_list, so each must carry
				// a variable segment for the cast result to be usable.
				for (EZEntityID ezID : inpts) {
					EZSourceVariableIDSg varSg = (EZSourceVariableIDSg) ezID
							.getSegment(EZSourceVariableIDSg.class);
					varName = varSg.getResourceName();
					list.add(varName);
					ids.add(Integer.valueOf(varSg.getVarId()));
				}
			}
		} else if (analysis.getContextValue("input_list") != null) {
			List<EZEntityID> list = (List<EZEntityID>) analysis.getContextValue("input_list");
			// One SQL table input plus chosen fields: the fields become the inputs.
			if (list.size() == 1 && (list.get(0).getSegment(EZSourceSQLTableIDSg.class) != null)
					&& (wizard.getValue("selectedSQLFields") != null)

			) {
				// here the case is when you select from SQL Table to his column(field)
				createEZEntitiesForResourcesOrSQLFields(wizard, (ArrayList<BaseMainframeResource4GUI>) selSQLFields,
						inputEntities);
				analysis.addContextValue("res_type", "sqlField");

			} else if (list.size() == 1 && (list.get(0).getSegment(EZSourceProgramIDSg.class) != null
					|| list.get(0).getSegment(EZSourceIncludeIDSg.class) != null)) {
				// One program or include input: its name is wrapped in a one-element list and
				// handed on as the variable container.
				String ezName = findEZSourcePrgOrIncludeName(list.get(0));
				List<String> selectedInput = new ArrayList<String>();
				selectedInput.add(ezName);
				createEZEntitiesForProgsOrIncludes(analysis, wizard, (ArrayList) selectedInput, inputEntities);
				analysis.addContextValue("res_type", "variable");
			} else {
				// Any other input list is passed through unchanged.
				inputEntities.addAll(list);
			}
		}

		if (!inputEntities.isEmpty()) {
			// res_type is derived from the first entity only when no branch above already set it;
			// for example, a first entity with a dataset segment gives "dataset".
			if (analysis.getContextValue("res_type") == null) {
				setResourceType(inputEntities.get(0), analysis);
			}
			// update analysis context
			analysis.addContextValue("inputEntities", inputEntities);
		}
		// Optional exclusion file path, copied only when the wizard supplied one.
		String filePath = (String) wizard.getValue("excludeResFromFile");
		if (filePath != null) {
			analysis.addContextValue("excludeResFromFile", filePath);
		}

		// store the analysis hash in the context
		if (analysis instanceof ImpactBaseModelAnalysis) {
			ImpactBaseModelAnalysis ibma = (ImpactBaseModelAnalysis) analysis;
			// The hash is computed from the analysis's string form after the context values above
			// were added.
			analysis.addContextValue("analysis_hash_key", ibma.hash(ibma.toString()));
		}

	}

	/**
	 * Returns a one-element list holding the include name, or the program id as text, or an empty
	 * list when the entity has neither segment. The entity is appended to inputs in every case.
	 */
	private List<String> getNameForIncludeOrSidForProgram(EZEntityID ezEntityID, PrepareReportWizard wizard,
			List<EZEntityID> inputs) {

		List<String> list = new ArrayList<String>();
		String includeName = null;
		Integer prgSid = null;

		if (ezEntityID.getSegment(EZSourceIncludeIDSg.class) != null) {
			includeName = findEZSourcePrgOrIncludeName(ezEntityID);
			list.add(includeName);
		} else if (ezEntityID.getSegment(EZSourceProgramIDSg.class) != null) {
			EZSourceProgramIDSg prgSg = (EZSourceProgramIDSg) ezEntityID.getSegment(EZSourceProgramIDSg.class);
			prgSid = prgSg.getProgramId();
			list.add(prgSid.toString());
		}
		inputs.add(ezEntityID);
		return list;
	}// end for getNameForIncludeOrSidForProgram

	/**
	 * this method calculates name from ezSourceIncludeSg.getIncludeName or
	 * prgSg.getProgramName
	 */
	public String findEZSourcePrgOrIncludeName(EZEntityID ezEntityID) {

		// An include segment is checked first, so an entity with both segments yields the include
		// name; null when neither is present.
		String ezName = null;

		if (ezEntityID.getSegment(EZSourceIncludeIDSg.class) != null) {
			EZSourceIncludeIDSg includeSg = (EZSourceIncludeIDSg) ezEntityID
					.getSegment(EZSourceIncludeIDSg.class);
			ezName = includeSg.getIncludeName();
		} else if (ezEntityID.getSegment(EZSourceProgramIDSg.class) != null) {
			EZSourceProgramIDSg prgSg = (EZSourceProgramIDSg) ezEntityID.getSegment(EZSourceProgramIDSg.class);
			ezName = prgSg.getProgramName();
		}

		return ezName;
	}// end for findEZSourcePrgOrIncludeName

	/**
	 * Adds an entity ID for each selected SQL field, SQL table, dataset, DAL file
	 * or BMS proxy and stores the DAL or BMS proxy ids in the wizard.
	 * 
	 * @param wizard
	 * @param guiList
	 * @param inputEntities
	 */

	private void createEZEntitiesForResourcesOrSQLFields(PrepareReportWizard wizard,
			ArrayList<BaseMainframeResource4GUI> guiList, List<EZEntityID> inputEntities) {
		// Created lazily, so a null map means no DAL file or BMS proxy was selected and no wizard
		// key is written.
		Map<String, String> dalRes = null;
		Map<String, String> bmsProxyRes = null;
		// One new entity is added per list item even when its object matches none of the types
		// below, leaving that entity without segments.
		for (BaseMainframeResource4GUI brgui : guiList) {
			EZEntityID entity = new EZEntityID();
			if (brgui.getObject() instanceof SQLField) {
				SQLField field = (SQLField) brgui.getObject();
				// The table name comes from the wizard value preset for a single SQL table input,
				// not from the field itself.
				EZSourceSQLFieldTableIDSg fieldSg = new EZSourceSQLFieldTableIDSg(field.getSqlFieldName(),
						field.getResourceID(), (String) wizard.getValue("selectedDBTableName"));

				entity.addSegment(fieldSg);
			} else if (brgui.getObject() instanceof SQLTable) {
				SQLTable table = (SQLTable) brgui.getObject();
				EZSourceSQLTableIDSg tableSg = new EZSourceSQLTableIDSg(table.getSqlTableName());
				entity.addSegment(tableSg);
			} else if ((Object) brgui.getObject() instanceof MultipleVSAMInput) {
				MultipleVSAMInput dataset = (MultipleVSAMInput) (Object) brgui.getObject();
				String generationNumber = null;// no generation number
				EZSourceDatasetIDSg datasetSg = new EZSourceDatasetIDSg(dataset.getListableName(),
						dataset.getResourceID(), generationNumber);
				entity.addSegment(datasetSg);
			} else if (brgui.getObject() instanceof DALFilesInput) {// DAL files
				if (dalRes == null) {
					dalRes = new HashMap<String, String>();
				}
				DALFilesInput dal = (DALFilesInput) brgui.getObject();
				EZSourceDALIDSg dalSg = new EZSourceDALIDSg(dal.getDALName(),dal.getOdbRID());
				entity.addSegment(dalSg);
				// Keyed by DAL name, so two selections with the same name keep only the later id.
				dalRes.put(dal.getDALName(), dal.getOdbRID());
			}else if (brgui.getObject() instanceof ScreenInput) {// BMS proxy
				if (bmsProxyRes == null) {
					bmsProxyRes = new HashMap<String, String>();
				}
				ScreenInput bmsproxy = (ScreenInput) brgui.getObject();
				EZSourceScreenIDSg screenSg = new EZSourceScreenIDSg(bmsproxy.getName(),bmsproxy.getMapSet(),null,bmsproxy.getType(),bmsproxy.getOdbRID());
				entity.addSegment(screenSg);
				bmsProxyRes.put(bmsproxy.getName(), bmsproxy.getOdbRID());
			}

			inputEntities.add(entity);
			// Rewritten after each item with the same map. Once DAL files are present, the BMS
			// proxy map is never stored.
			if (dalRes != null) {
				wizard.set("dal_ids_key", dalRes);
			}else if (bmsProxyRes != null) {
				wizard.set("bmsproxy_ids_key", bmsProxyRes);
			}
		}

	}

	/**
	 * Builds the variable inputs for COBOL programs and includes; a COBOL
	 * variable resides either in a program or in an include.
	 * 
	 * @param analysis
	 * @param wizard
	 * @param prgOrInclList
	 * @param inputEntities
	 */
	@SuppressWarnings({ "unchecked" })
	private void createEZEntitiesForProgsOrIncludes(AbstractAnalysis analysis, PrepareReportWizard wizard,
			ArrayList prgOrInclList, List<EZEntityID> inputEntities) {
		List<EZEntityID> inpts = null;

		List selInputs = (List) analysis.getContextListValue("input_list");
		// A single project input is turned into a clone of the project's entity ID, extended with
		// the selected program or include segment.
		if (selInputs.size() == 1 && selInputs.get(0) instanceof EZSourceProjectInputType) {
			inpts = new ArrayList<EZEntityID>();
			EZEntityID prjEntID = ((EZSourceProjectInputType) selInputs.get(0)).getEntID();
			try {
				// If cloning fails, the project's own entity ID is used and receives the added
				// segments.
				prjEntID = prjEntID.clone();
			} catch (CloneNotSupportedException e) {
				L.error("cannot clone projectEntityID", e); //$NON-NLS-1$
			}
			inpts.add(prjEntID);

			// Only the first selected item is used.
			BaseMainframeResource4GUI prg = (BaseMainframeResource4GUI) prgOrInclList.get(0);
			String resName = prg.getObject().getName();
			Integer resId = prg.getObject().getResourceID();
			Integer typeId = prg.getObject().getTypeCode();

			// A program segment is added only if the project ID lacks one; an include adds its
			// segment plus the program type, which the loop below needs.
			if ("locVarInPrograms".equals(wizard.getValue("targetSelectionOption"))
					&& prjEntID.getSegment(EZSourceProgramIDSg.class) == null)
				prjEntID.addSegment(new EZSourceProgramIDSg(resName, resId, typeId));
			else if ("locVarInIncludes".equals(wizard.getValue("targetSelectionOption"))) {
				prjEntID.addSegment(new EZSourceIncludeIDSg(resName, resId));
				prjEntID.addSegment(new EZSourceProgramTypeIDSg(typeId));

			}

		} else
			inpts = new ArrayList<EZEntityID>(selInputs);

		ArrayList<SelectSingleFromListPage.ArrayListItem> selVar = (ArrayList<SelectSingleFromListPage.ArrayListItem>) wizard
				.getValue("selected variable(s)");

		// Inputs are rebuilt unless there is already one input per selected variable and the first
		// already holds a variable. For example, one project input with three variables gives true
		// and three clones.
		boolean completeInputs = (selVar.size() != inpts.size()) || //
				(inpts.get(0).getSegment(EZSourceVariableIDSg.class) == null);
		List<EZEntityID> newinpts = completeInputs ? new ArrayList<EZEntityID>() : null;

		List<String> list = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		for (SelectSingleFromListPage.ArrayListItem item : selVar) {
			String varName = item.getStringArray()[1];
			list.add(varName);
			ids.add(Integer.valueOf(item.getStringArray()[2]));
			if (completeInputs) {
				// Every new input is cloned from the first input only, so any other inputs are
				// replaced.
				EZEntityID newId = inpts.get(0);
				try {
					newId = newId.clone();
				} catch (CloneNotSupportedException e) {
					L.error("error at cloning", e); //$NON-NLS-1$
				}
				newinpts.add(newId);
				if (newId.getSegment(EZSourceIncludeIDSg.class) != null) {
					// For an include, the owning program is named by the item's last string
					// element and typed by the stored program type segment.
					Integer prgType = ((EZSourceProgramTypeIDSg) newId
							.getSegment(EZSourceProgramTypeIDSg.class)).getProgramTypeId();
					newId.addSegment(new EZSourceProgramIDSg(
							item.getStringArray()[item.getStringArray().length - 1], null, prgType));
				}
				EZSourceVariableIDSg varSg = new EZSourceVariableIDSg(varName, //
						null, null, null, null, null, null, null, null, null, null);
				newId.addSegment(varSg);
			}
		}
		// input_list is replaced only when it was rebuilt; otherwise the existing inputs are kept.
		if (completeInputs)
			analysis.addContextValue("input_list", newinpts);

		analysis.addContextValue("resource_name_key", list);
		analysis.addContextValue("var_ids_key", ids);
		// Also set by the callers; set here so every caller path ends with the variable type.
		analysis.addContextValue("res_type", "variable");
	}

	/**
	 * @param entityId
	 * @param analysis
	 */
	private void setResourceType(EZEntityID entityId, AbstractAnalysis analysis) {
		// The checks run in a fixed order and the first match wins, so an entity with both an SQL
		// table and a program segment is typed "sqlTable". When no segment matches, res_type stays
		// unset.
		if (entityId.getSegment(EZSourceSQLTableIDSg.class) != null) {
			analysis.addContextValue("res_type", "sqlTable");
		}

		else if (entityId.getSegment(EZSourceDatasetIDSg.class) != null) {
			analysis.addContextValue("res_type", "dataset");
		} else if (entityId.getSegment(EZSourceSQLFieldTableIDSg.class) != null) {
			analysis.addContextValue("res_type", "sqlField");
		}
		// case for dalFile into EZ Entity ID
		else if (entityId.getSegment(EZSourceDALIDSg.class) != null) {
			analysis.addContextValue("res_type", "dalFile");
		} else if (entityId.getSegment(EZSourceProgramIDSg.class) != null) {
			EZSourceProgramIDSg segment = (EZSourceProgramIDSg)entityId.getSegment(EZSourceProgramIDSg.class);
			analysis.addContextValue("res_type", "cobolprogram");
		}  else if (entityId.getSegment(EZSourceIncludeIDSg.class) != null) {
			analysis.addContextValue("res_type", "include");
		} else if (entityId.getSegment(EZSourceScreenIDSg.class) != null) {
			analysis.addContextValue("res_type", "screen");
		}

	}

}// end of class file
