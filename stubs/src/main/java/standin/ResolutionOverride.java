// Stand-in for the EZ Source client's resolution-override analysis (registered for the dynamic-call input type): its
// filter asks which programs the dynamic call calls (NAME or NAME:TYPE, blank-separated; the type is the calling
// program's unless given); after the client's licence check (which refuses here) it applies them as a manual
// resolution through the plug-in's ResolutionUtils.applyResolution and, when that succeeds, tells the call graph:
// attribute changedResolution (old, new) of the call's edge.
package standin;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import com.ez.graphs.viewer.odb.utils.ResolutionUtils;
import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.override.resolutions.ResolutionsProxy;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.ez.mainframe.override.resolutions.model.UserAssistedResolution;
import com.ez.mainframe.override.resolutions.model.ValuesTriplet;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.tomsawyer.graph.TSEdge;

public class ResolutionOverride extends AbstractAnalysis {

	public static final String TITLE = "Add resolution";

	private ProjectInfo project;
	private String prgType;
	private Resolution old;
	private String called;

	/** its inputs filter: the dialog that asks for the called programs; false when none are given */
	@Override
	@SuppressWarnings("unchecked")
	public boolean filterInputs() {
		EZObjectType input = (EZObjectType) getInputs().get(0);
		project = ((EZSourceProjectIDSg) input.getEntID().getSegment(EZSourceProjectIDSg.class)).getProjectInfo();
		EZObjectType context = (EZObjectType) input.getProperty("call_context");
		TextSelectionInFile call = ((Set<TextSelectionInFile>) input.getProperty("file")).iterator().next();
		prgType = String.valueOf(context.getProperty("programType"));
		old = ResolutionsProxy.getLastApplied(project, call.getFileName(), call.getBounds()[0],
				Integer.valueOf((String) input.getProperty("stmtTypeId")), 5, 1, (String) context.getProperty("program name"),
				(String) context.getProperty("program_path"), (Integer) input.getProperty("contextSeq"), false);
		Display.getDefault().syncExec(() -> {
			InputDialog dialog = new InputDialog(null, TITLE, "Programs called by the CALL at line " + old.line + " of " + old.contextName
					+ " (NAME or NAME:TYPE, separated by blanks):", "", null);
			called = dialog.open() == Window.OK ? dialog.getValue() : null;
		});
		return called != null && !called.isBlank();
	}

	/** what the analysis goes on with after the client's licence check */
	@Override
	public void continueAnalysisForLocal() {
		Resolution resolution = manual(old, values(called, prgType));
		int rc = ResolutionUtils.applyResolution(project, null, resolution, prgType, true, new NullProgressMonitor());
		System.out.println("applyResolution " + resolution + ": " + rc);
		if (rc == 0) {
			EZObjectType input = (EZObjectType) getInputs().get(0);
			Display.getDefault().syncExec(() -> ((TSEdge) input.getProperty("edge")).setAttribute("changedResolution",
					new Pair<Resolution, Resolution>(old, resolution)));
		}
	}

	/** a manual resolution of the call of the resolution, with the values */
	public static Resolution manual(Resolution call, Set<ValuesTriplet<String, Integer, String>> values) {
		Resolution r = new UserAssistedResolution();
		r.path = call.path;
		r.line = call.line;
		r.stmtType = call.stmtType;
		r.resType = call.resType;
		r.index = call.index;
		r.priority = call.priority;
		r.contextName = call.contextName;
		r.contextPath = call.contextPath;
		r.contextSeq = call.contextSeq;
		r.creationDate = new Date();
		r.values = values;
		return r;
	}

	/** "NAME NAME:TYPE ..." as values; the type is the default type unless given */
	public static Set<ValuesTriplet<String, Integer, String>> values(String programs, String defaultType) {
		Set<ValuesTriplet<String, Integer, String>> values = new HashSet<ValuesTriplet<String, Integer, String>>();
		for (String p : programs.trim().split("\\s+")) {
			String[] nameType = p.split(":");
			values.add(new ValuesTriplet<String, Integer, String>(nameType[0], Integer.valueOf(nameType.length > 1 ? nameType[1] : defaultType), null));
		}
		return values;
	}

	@Override
	protected AbstractAnalysisJob getJob(EZEntityID id) {
		return null;
	}

	@Override
	protected EZEntityID makeID() {
		return new EZEntityID();
	}

	@Override
	protected AnalysisType getAnalysisType() {
		return null;
	}
}
