// Stand-in for the EZ Source client's impact report (the analysis type registered for ImpactModelObjectType): shows
// REPORT_INFO as plain text in a window and on standard output, offers Export through the plug-in's ExportImpactModel,
// and closes the impact graph when the window is closed.
package standin;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.ez.graphs.viewer.odb.impact.model.ExportImpactModel;
import com.ez.graphs.viewer.odb.impact.model.ImpactGraph;
import com.ez.graphs.viewer.odb.utils.Utils;
import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;

public class ImpactReport extends AbstractAnalysis {

	/** the last report shown, for the example and the tests */
	public static volatile ImpactReport last;
	private String text;
	private Shell shell;

	@Override
	public void execute() {
		text = render();
		System.out.println("\n" + text);
		last = this;
		Display.getDefault().asyncExec(this::show);
	}

	public String getText() {
		return text;
	}

	public Shell getShell() {
		return shell;
	}

	@SuppressWarnings("unchecked")
	String render() {
		Map<String, Object> info = (Map<String, Object>) getContextValue("REPORT_INFO");
		StringBuilder sb = new StringBuilder("Impact report: project ").append(getContextValue("input_project_names"))
				.append(", ").append(getContextValue("res_type")).append(", ")
				.append(Boolean.TRUE.equals(getContextValue("forward")) ? "forward" : "backward");
		if (Boolean.TRUE.equals(getContextValue("partialData"))) {
			sb.append(" (partial)");
		}
		sb.append("\nPaths:\n");
		Map<String, List<List<String[]>>> paths = (Map<String, List<List<String[]>>>) info.get("pathsInfo");
		for (List<List<String[]>> pathsToOne : paths.values()) {
			for (List<String[]> path : pathsToOne) {
				sb.append("  path\n");
				for (String[] s : path) {
					sb.append("    ").append(s[0]).append(" [").append(s[1]).append("] -> ").append(s[4]).append("  ")
							.append(s[8]).append(" at ").append(s[6]).append(":").append(s[5]).append('\n');
				}
			}
		}
		sb.append("Programs:\n");
		for (String[] p : (List<String[]>) info.get("programs")) {
			sb.append("  ").append(p[0]).append(" ").append(p[2]).append('\n');
		}
		sb.append("Final variables:\n");
		for (String[] v : (List<String[]>) info.get("finalVariables")) {
			sb.append("  ").append(v[0]).append(" in ").append(v[6]).append('\n');
		}
		sb.append("Resources:\n");
		Map<Object, Map<String[], ?>> resources = (Map<Object, Map<String[], ?>>) info.get("resourceResults");
		if (resources != null) {
			for (Map.Entry<Object, Map<String[], ?>> e : resources.entrySet()) {
				for (String[] r : e.getValue().keySet()) {
					sb.append("  ").append(e.getKey()).append(": ").append(Arrays.asList(r)).append('\n');
				}
			}
		}
		return sb.toString();
	}

	private void show() {
		shell = new Shell(Display.getDefault());
		shell.setText(text.substring(0, text.indexOf('\n')));
		shell.setLayout(new GridLayout(1, false));
		Text t = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		t.setText(text);
		t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Button export = new Button(shell, SWT.PUSH);
		export.setText("Export...");
		export.addListener(SWT.Selection, e -> {
			FileDialog fd = new FileDialog(shell, SWT.SAVE);
			fd.setFilterExtensions(new String[] { "*.im" });
			String target = fd.open();
			if (target != null) {
				System.out.println(export(target) ? "exported to " + target : "export failed");
			}
		});
		shell.addListener(SWT.Dispose, e -> ((ImpactGraph) getContextValue("impact_graph")).close());
		shell.setSize(900, 600);
		shell.open();
	}

	/** the client's export dialog: hands the model folder to the export entry and runs it */
	public boolean export(String fileName) {
		ExportImpactModel exp = new ExportImpactModel();
		exp.createPanel(null, 300);
		exp.getData().put("impactGraphModelFile", getContextValue(Utils.IMPACT_GRAPH_FOLDER));
		exp.setFileName(fileName);
		return exp.doExport(null);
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
