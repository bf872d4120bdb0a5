// The example that plays the EZ Source client's part (no OSGi, no client here): it starts the graph database and SWT,
// creates the plug-in's classes the way the client would, one command per job, and shows what comes back.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.eclient.preferences.service.DynamicPreferencesService;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.gdb.core.itf.IODBAdminService;
import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.analysis.collectors.ODBJobCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.ODBTransactionCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.SQLFieldsCollector;
import com.ez.graphs.viewer.odb.analysis.collectors.SQLTablesCollector;
import com.ez.graphs.viewer.odb.analysis.wizard.ImpactGraphFilter;
import com.ez.graphs.viewer.odb.analysis.wizard.ProgramsProvider;
import com.ez.graphs.viewer.odb.analysis.wizard.SkipNoVariableEntities;
import com.ez.graphs.viewer.odb.impact.ImpactBaseModelAnalysis;
import com.ez.graphs.viewer.odb.utils.Utils;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceInclude;
import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.internal.analysis.config.inputs.EZSourceVariable;
import com.ez.internal.analysis.config.inputs.ImpactModelObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ArrayListItem;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZSourceIncludeIDSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProgramTypeIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ez.workspace.model.segments.EZSourceVariableIDSg;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;

public class Host {

	private static final String USAGE = "usage: impact <project> [program <name> | include <name> | variable <program> <name>"
			+ " | table <name> | dataset <name>]...\n       collect tables|fields|programs|includes|jobs|transactions <project> [<table>]\n       dsflow <project>";

	public static void main(String[] args) throws Exception {
		if (args.length >= 2 && "impact".equals(args[0])) {
			impact(args);
		} else if (args.length >= 3 && "collect".equals(args[0])) {
			collect(args[1], args[2], args.length > 3 ? args[3] : null);
		} else if (args.length == 2 && "dsflow".equals(args[0])) {
			dsflow(args[1]);
		} else {
			System.err.println(USAGE);
			System.exit(2);
		}
	}

	/** the client's wizard pages: runs the collector or provider of what, as a page does, and prints what it returns */
	static void collect(String what, String projectName, String table) throws Exception {
		EZSourceConnection conn = new EZSourceConnection(projectName);
		List<?> found;
		switch (what) {
		case "tables":
			found = new SQLTablesCollector().collect(false, null, conn);
			break;
		case "fields":
			found = new SQLFieldsCollector(table).collect(false, null, conn);
			break;
		case "programs":
		case "includes":
			Display.getDefault();
			PrepareReportWizard wizard = new PrepareReportWizard();
			wizard.set("targetSelectionOption", "programs".equals(what) ? "locVarInPrograms" : "locVarInIncludes");
			ProgramsProvider provider = new ProgramsProvider(wizard);
			provider.setFilter(new SkipNoVariableEntities(conn));
			found = provider.getItems(conn, new NullProgressMonitor());
			break;
		case "jobs":
			GraphDatabase.ensureStarted();
			found = new ODBJobCollector().collect(false, null, projectName, new NullProgressMonitor());
			break;
		case "transactions":
			GraphDatabase.ensureStarted();
			found = new ODBTransactionCollector().collect(false, null, projectName, new NullProgressMonitor());
			break;
		default:
			throw new IllegalArgumentException(USAGE);
		}
		System.out.println(what + " of " + projectName + (table == null ? "" : " " + table) + ":");
		for (Object o : found == null ? new ArrayList<Object>() : found) {
			System.out.println("  " + (o instanceof ArrayListItem ? Arrays.asList(((ArrayListItem) o).getStringArray())
					: ((BaseResourceInput4GUI) o).getObject().getListableName()));
		}
	}

	static void impact(String[] args) {
		Display display = start();
		ProjectInfo project = new ProjectInfo(args[1], GraphDatabase.hasDatabase(args[1]));
		List<EZObjectType> inputs = args.length == 2 ? Arrays.asList(projectInput(project))
				: entityInputs(project, Arrays.copyOfRange(args, 2, args.length));
		if (!new ImpactGraphFilter().accept(inputs)) {
			System.out.println("The impact analysis does not apply to " + Arrays.asList(args).subList(1, args.length));
			return;
		}
		ImpactBaseModelAnalysis analysis = new ImpactBaseModelAnalysis();
		analysis.setInputs(inputs);
		analysis.execute();
		runUntilDone(display);
	}

	/**
	 * the client's dataset-flow action; its analysis' execute() asks the client's licence check, which refuses here, so
	 * the example begins behind it: the analysis' filters, then what the analysis goes on with
	 */
	static void dsflow(String projectName) {
		Display display = start();
		DatasetFlowAnalysis analysis = new DatasetFlowAnalysis();
		analysis.setInputs(Arrays.asList(projectInput(new ProjectInfo(projectName, GraphDatabase.hasDatabase(projectName)))));
		if (analysis.filterInputs()) {
			analysis.continueAnalysisForLocal();
		}
		runUntilDone(display);
	}

	/** the graph database, SWT, and what the client registers: its services and the impact report */
	public static Display start() {
		GraphDatabase.ensureStarted();
		ServiceUtils.register(DynamicPreferencesService.class, new DynamicPreferencesService());
		ServiceUtils.register(IODBAdminService.class, GraphDatabase::hasDatabase);
		if (EZWorkspace.getInstance().getSpecificAnalysisType(new ImpactModelObjectType()) == null) {
			EZWorkspace.getInstance().registerAnalysisType(ImpactModelObjectType.class, new EZAnalysisType("Impact report", ImpactReport.class));
		}
		return Display.getDefault();
	}

	/** runs the SWT loop while a job runs or a window is open */
	public static void runUntilDone(Display display) {
		boolean[] busy = { true };
		Runnable check = new Runnable() {
			@Override
			public void run() {
				busy[0] = !Job.getJobManager().isIdle() || display.getShells().length > 0;
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, check);
		while (busy[0]) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	public static EZObjectType projectInput(ProjectInfo project) {
		EZSourceProjectInputType input = new EZSourceProjectInputType();
		input.setName(project.getName());
		input.addProperty("PROJECT_INFO", project);
		EZEntityID id = new EZEntityID();
		id.addSegment(new EZSourceProjectIDSg(project));
		input.setEntID(id);
		return input;
	}

	/** the inputs the client's resource views give for the named resources of the project */
	public static List<EZObjectType> entityInputs(ProjectInfo project, String... spec) {
		List<EZObjectType> inputs = new ArrayList<EZObjectType>();
		OrientGraphNoTx graph = ConnectionUtils.getNoTxGraph(ConnectionUtils.getODBSettings(project.getName()));
		try {
			for (int i = 0; i < spec.length; i++) {
				switch (spec[i]) {
				case "program":
					inputs.add(Utils.getResourceType(vertex(graph, "Program", "name", spec[++i]), project, true));
					break;
				case "table":
					inputs.add(Utils.getResourceType(vertex(graph, "SQLTableProxy", "name", spec[++i]), project, true));
					break;
				case "dataset":
					inputs.add(Utils.getResourceType(vertex(graph, "DSName", "dsid", spec[++i]), project, true));
					break;
				case "include":
					inputs.add(include(project, vertex(graph, "Path", "name", spec[++i])));
					break;
				case "variable":
					inputs.add(variable(project, vertex(graph, "Program", "name", spec[++i]), spec[++i]));
					break;
				default:
					throw new IllegalArgumentException(USAGE);
				}
			}
		} finally {
			graph.shutdown();
		}
		return inputs;
	}

	private static Vertex vertex(OrientGraphNoTx graph, String cls, String key, String value) {
		for (Vertex v : graph.getVertices(cls + "." + key, value)) {
			return v;
		}
		throw new IllegalArgumentException("no " + cls + " " + value);
	}

	private static EZObjectType include(ProjectInfo project, Vertex path) {
		EZSourceInclude input = new EZSourceInclude();
		input.setName(path.getProperty("name"));
		input.addProperty("include is not on disk", Boolean.FALSE);
		EZEntityID id = new EZEntityID();
		id.addSegment(new EZSourceProjectIDSg(project));
		id.addSegment(new EZSourceIncludeIDSg(path.getProperty("name"), null));
		id.addSegment(new EZSourceProgramTypeIDSg(path.getProperty("type")));
		input.setEntID(id);
		return input;
	}

	private static EZObjectType variable(ProjectInfo project, Vertex program, String name) {
		for (Vertex v : program.getVertices(Direction.OUT, "HasV")) {
			if (name.equals(v.getProperty("name"))) {
				EZSourceVariable input = new EZSourceVariable();
				input.setName(name);
				Integer type = program.getProperty("type");
				EZEntityID id = new EZEntityID();
				id.addSegment(new EZSourceProjectIDSg(project));
				id.addSegment(new EZSourceProgramIDSg(program.getProperty("name"), program.getProperty("sid"), type));
				id.addSegment(new EZSourceVariableIDSg(name, text(v, "sid"), text(v, "level"), v.getProperty("isField"), v.getProperty("isFiller"),
						null, v.getProperty("pic"), v.getProperty("type"), text(v, "ancestor"), text(program, "sid"), text(v, "father")));
				id.addSegment(new EZSourceProgramTypeIDSg(type));
				input.setEntID(id);
				return input;
			}
		}
		throw new IllegalArgumentException("no variable " + name + " in " + program.getProperty("name"));
	}

	private static String text(Vertex v, String property) {
		return String.valueOf((Object) v.getProperty(property));
	}
}
