// The example that plays the EZ Source client's part (no OSGi, no client here): it starts the graph database and SWT,
// creates the plug-in's classes the way the client would, one command per job, and shows what comes back.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.internal.util.PrefUtil;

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
import com.ez.graphs.viewer.odb.ui.DynamicCallContent.ResolutionType;
import com.ez.graphs.viewer.odb.ui.ResolutionElement;
import com.ez.graphs.viewer.odb.utils.ResolutionUtils;
import com.ez.graphs.viewer.odb.utils.Utils;
import com.ez.graphs.viewer.view.TestGraphInnerStructureView;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceDynamicCall;
import com.ez.internal.analysis.config.inputs.EZSourceInclude;
import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.internal.analysis.config.inputs.EZSourceVariable;
import com.ez.internal.analysis.config.inputs.ImpactModelObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Pair;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ArrayListItem;
import com.ez.mainframe.override.resolutions.ResolutionsProxy;
import com.ez.mainframe.override.resolutions.model.JournalEntry;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.mouseHook.WUMouseActionsHookAdapter.NodeAction;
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
			+ " | table <name> | dataset <name>]...\n       collect tables|fields|programs|includes|jobs|transactions <project> [<table>]\n       dsflow <project>"
			+ "\n       resolutions <project> <program> [add <NAME[:TYPE]> | source | remove | reassign <NAME[:TYPE]>]...\n       view";

	public static void main(String[] args) throws Exception {
		if (args.length >= 2 && "impact".equals(args[0])) {
			impact(args);
		} else if (args.length >= 3 && "collect".equals(args[0])) {
			collect(args[1], args[2], args.length > 3 ? args[3] : null);
		} else if (args.length == 2 && "dsflow".equals(args[0])) {
			dsflow(args[1]);
		} else if (args.length >= 3 && "resolutions".equals(args[0])) {
			Display display = start();
			resolutions(display, new ProjectInfo(args[1], GraphDatabase.hasDatabase(args[1])), args[2], Arrays.copyOfRange(args, 3, args.length));
		} else if (args.length == 1 && "view".equals(args[0])) {
			Display display = start();
			view(display);
			runUntilDone(display);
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

	/** the graph database, SWT, and what the client registers: its services, the impact report and the resolution override */
	public static Display start() {
		GraphDatabase.ensureStarted();
		ServiceUtils.register(DynamicPreferencesService.class, new DynamicPreferencesService());
		ServiceUtils.register(IODBAdminService.class, GraphDatabase::hasDatabase);
		if (EZWorkspace.getInstance().getSpecificAnalysisType(new ImpactModelObjectType()) == null) {
			EZWorkspace.getInstance().registerAnalysisType(ImpactModelObjectType.class, new EZAnalysisType("Impact report", ImpactReport.class));
		}
		if (EZWorkspace.getInstance().getSpecificAnalysisType(new EZSourceDynamicCall()) == null) {
			EZWorkspace.getInstance().registerAnalysisType(EZSourceDynamicCall.class, new EZAnalysisType(ResolutionOverride.TITLE, ResolutionOverride.class));
		}
		return Display.getDefault();
	}

	/** runs the SWT loop while a job runs or a window is open */
	public static void runUntilDone(Display display) {
		runWhile(display, () -> !Job.getJobManager().isIdle() || display.getShells().length > 0);
	}

	/** runs the SWT loop while the condition holds */
	public static void runWhile(Display display, BooleanSupplier condition) {
		boolean[] busy = { true };
		Runnable check = new Runnable() {
			@Override
			public void run() {
				busy[0] = condition.getAsBoolean();
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, check);
		while (busy[0]) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.timerExec(-1, check);
	}

	/**
	 * the program's call graph with its Resolutions tab, then the operations in turn: add (the first line that is not
	 * resolved, through its context menu), source (Go to source of the first line), remove and reassign (the first line
	 * resolved manually, as the client's journal view does); after each, the journal and the calls as the database has them
	 */
	static void resolutions(Display display, ProjectInfo project, String program, String[] ops) {
		CallGraphJob job = showCallGraph(display, project, program);
		System.out.println(job.render());
		for (int i = 0; i < ops.length; i++) {
			System.out.println("== " + ops[i] + (ops[i].equals("add") || ops[i].equals("reassign") ? " " + ops[i + 1] : ""));
			switch (ops[i]) {
			case "add":
				addResolution(display, job, ops[++i]);
				break;
			case "source":
				menuEntry(job, line(job, null), "Go to source").run();
				runWhile(display, () -> !Job.getJobManager().isIdle());
				break;
			case "remove":
				removeResolution(project, job);
				break;
			case "reassign":
				reassignResolution(project, job, ops[++i]);
				break;
			default:
				throw new IllegalArgumentException(USAGE);
			}
			System.out.println("Journal of " + project + ":");
			ResolutionsProxy.getEntries(project).forEach(e -> System.out.println("  " + e));
			CallGraphModel now = new CallGraphModel(project, program);
			now.load(SubMonitor.convert(null));
			System.out.println("The database now: " + now.describe());
			now.dispose();
		}
		runUntilDone(display);
	}

	/** the client's call graph of the program: its job builds it, its view (a window) shows it */
	public static CallGraphJob showCallGraph(Display display, ProjectInfo project, String program) {
		EZEntityID id = new EZEntityID();
		id.addSegment(new EZSourceProjectIDSg(project));
		id.addSegment(new EZSourceProgramIDSg(program, null, null));
		CallGraphJob job = EZWorkspace.getInstance().getJob(id, CallGraphJob.class);
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Shell shell = new Shell(display);
		shell.setText("Call graph of " + program + " (" + project + ")");
		job.buildComponents(shell);
		shell.addListener(SWT.Dispose, e -> job.closing());
		shell.setSize(700, 450);
		shell.open();
		return job;
	}

	/** the first line of the Resolutions tab of the type (any type: null) */
	public static ResolutionElement line(CallGraphJob job, ResolutionType type) {
		for (GraphInnerElement group : ((GraphInnerElement) job.getResolutions().getInputTree()).getElems()) {
			for (GraphInnerElement line : group.getElems()) {
				if (type == null || ResolutionUtils.getResType(((ResolutionElement) line).getResolution()) == type) {
					return (ResolutionElement) line;
				}
			}
		}
		throw new IllegalStateException("no line of type " + type);
	}

	/** the action of the line's context menu entry with the text */
	public static IAction menuEntry(CallGraphJob job, ResolutionElement line, String text) {
		for (Object item : job.getMouseActionsHook().getRightClickContributions(line)) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new IllegalStateException("no entry " + text);
	}

	/**
	 * "Add resolution" on the first line that is not resolved, answering the dialog with the programs; the action runs
	 * the analysis, whose execute() asks the client's licence check, which refuses here: the example begins behind it
	 * (the analysis' filter, then what it goes on with)
	 */
	public static void addResolution(Display display, CallGraphJob job, String programs) {
		NodeAction add = (NodeAction) menuEntry(job, line(job, ResolutionType.NOT_RESOLVED), "Add resolution");
		ResolutionOverride analysis = (ResolutionOverride) add.getAnalysisType().getImplementorInstance();
		analysis.setInputs(Collections.singletonList(add.getObjType()));
		answer(display, ResolutionOverride.TITLE, programs);
		if (analysis.filterInputs()) {
			analysis.continueAnalysisForLocal();
		}
	}

	/** removes the journal's entry of the first line resolved manually */
	public static void removeResolution(ProjectInfo project, CallGraphJob job) {
		ResolutionElement line = line(job, ResolutionType.MANUALLY_RESOLVED);
		int rc = ResolutionUtils.removeResolution(project, entry(project, line.getResolution()), new NullProgressMonitor());
		System.out.println("removeResolution: " + rc);
		if (rc == 0) {
			changed(project, line);
		}
	}

	/**
	 * reassigns to the call of the first line resolved manually an unused entry of the journal with the programs: the
	 * example records it first as an older journal would hold it, for the same call one line up, where the call was
	 * before an edit of the source (no statement is there now)
	 */
	public static void reassignResolution(ProjectInfo project, CallGraphJob job, String programs) {
		ResolutionElement line = line(job, ResolutionType.MANUALLY_RESOLVED);
		JournalEntry overridden = entry(project, line.getResolution());
		Resolution before = ResolutionOverride.manual(line.getResolution(), ResolutionOverride.values(programs, overridden.programType));
		before.line--;
		ResolutionsProxy.registerResolution(before, true, overridden.programType, overridden.programId, overridden.ancestor, project);
		int rc = ResolutionUtils.reassignResolution(project, entry(project, before), overridden, new NullProgressMonitor());
		System.out.println("reassignResolution: " + rc);
		if (rc == 0) {
			changed(project, line);
		}
	}

	private static JournalEntry entry(ProjectInfo project, Resolution resolution) {
		for (JournalEntry e : ResolutionsProxy.getEntries(project)) {
			if (e.resolution.equals(resolution)) {
				return e;
			}
		}
		throw new IllegalStateException("no journal entry for " + resolution);
	}

	/** as the client's journal view does: tells the call graph (changedResolution of the line's edge) the call's resolution now */
	private static void changed(ProjectInfo project, ResolutionElement line) {
		Resolution old = line.getResolution();
		Resolution now = ResolutionsProxy.getLastApplied(project, old.path, old.line, old.stmtType, old.resType, old.index, old.contextName,
				old.contextPath, old.contextSeq, false);
		line.getEdges().get(0).setAttribute("changedResolution", new Pair<Resolution, Resolution>(old, now));
	}

	/** as a user does: once the dialog with the title is open, types the text into its field and presses its default button */
	public static void answer(Display display, String title, String text) {
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (title.equals(s.getText()) && s.isVisible()) {
						field(s).setText(text);
						s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static Text field(Composite c) {
		for (Control child : c.getChildren()) {
			Text t = child instanceof Text ? (Text) child : child instanceof Composite ? field((Composite) child) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * the plug-in's test view of the graph inner structure, in a window as the workbench shows a view (with the
	 * workbench's preferences, in memory, that its filtered tree reads)
	 */
	public static TestGraphInnerStructureView view(Display display) {
		PreferenceStore workbenchPreferences = new PreferenceStore();
		workbenchPreferences.setDefault(IWorkbenchPreferenceConstants.SHOW_FILTERED_TEXTS, true);
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return workbenchPreferences;
			}

			@Override
			public void savePreferences() {
				// kept in memory
			}
		});
		Shell shell = new Shell(display);
		shell.setText("Test graph inner structure");
		TestGraphInnerStructureView view = new TestGraphInnerStructureView();
		view.createPartControl(shell);
		shell.setSize(500, 600);
		shell.open();
		view.treeViewer.expandToLevel(2);
		for (TreeItem group : view.treeViewer.getTree().getItems()) {
			System.out.println(group.getText() + ": " + group.getItemCount() + " items");
		}
		return view;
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
