// The example that plays the EZ Source client's part (no OSGi, no client here): it starts the graph database and SWT,
// creates the plug-in's classes the way the client would, one command per job, and shows what comes back.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

import com.ez.eclient.preferences.service.DynamicPreferencesService;
import com.ez.gdb.core.itf.IODBAdminService;
import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.analysis.wizard.ImpactGraphFilter;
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
			+ " | table <name> | dataset <name>]...\n       dsflow <project>";

	public static void main(String[] args) {
		if (args.length < 2 || !"impact".equals(args[0]) && !("dsflow".equals(args[0]) && args.length == 2)) {
			System.err.println(USAGE);
			System.exit(2);
		}
		Display display = start();
		ProjectInfo project = new ProjectInfo(args[1], GraphDatabase.hasDatabase(args[1]));
		if ("dsflow".equals(args[0])) {
			DatasetFlowAnalysis analysis = new DatasetFlowAnalysis();
			analysis.setInputs(Arrays.asList(projectInput(project)));
			analysis.execute();
			runUntilDone(display);
			return;
		}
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
