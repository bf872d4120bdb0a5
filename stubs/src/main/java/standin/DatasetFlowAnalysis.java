// Stand-in for the EZ Source client's dataset-flow analysis and graph view (the plug-in's code never names them): on
// the project of its input, the wizard of DatasetFlowInputsFilter (datasets to start from, direction, datasets to
// exclude), then DatasetFlowSettingsFilter's options, then DSFlowModel.doFlow on the project's graph database and
// DSFlowTSGraphBuilder.fillTSGraph; shows the graph as text in a window and on standard output.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.datasetflow.DSFlowModel;
import com.ez.graphs.viewer.odb.datasetflow.DSFlowResults;
import com.ez.graphs.viewer.odb.datasetflow.DSFlowTSGraphBuilder;
import com.ez.graphs.viewer.odb.datasetflow.DatasetFlowInputsFilter;
import com.ez.graphs.viewer.odb.datasetflow.DatasetFlowSettingsFilter;
import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.filters.InputsFilter;
import com.ez.mainframe.gui.datasetflow.DSFlowNodeLegendInfo;
import com.ez.mainframe.model.Direction;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.dataset.VSAMInput;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.graph.model.IGraphEdgeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphRestrictionsLegendInfo;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.segments.EZSourceDatasetIDSg;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEEdge;

public class DatasetFlowAnalysis extends AbstractAnalysis {

	private static final Logger L = LoggerFactory.getLogger(DatasetFlowAnalysis.class);

	private String text;

	@Override
	protected InputsFilter getInputsFilter() {
		return new DatasetFlowInputsFilter();
	}

	/** the two wizards (on the UI thread): the datasets, then the options; false if one is cancelled */
	@Override
	public boolean filterInputs() {
		addContextValue("PROJECT_INFO", ((EZObjectType) getInputs().get(0)).getProperty("PROJECT_INFO"));
		if (!super.filterInputs() || !new DatasetFlowSettingsFilter().filter(this)) {
			L.info("dataset flow cancelled");
			return false;
		}
		return true;
	}

	/** the flow and its window */
	@Override
	public void continueAnalysisForLocal() {
		text = render(flow());
		System.out.println("\n" + text);
		Display.getDefault().syncExec(this::show);
	}

	/** the text of the graph shown, or null if a wizard was cancelled */
	public String getText() {
		return text;
	}

	private TSEGraph flow() {
		ProjectInfo project = (ProjectInfo) getContextValue("PROJECT_INFO");
		List<VSAMInput> starts = new ArrayList<VSAMInput>();
		for (Object id : getContextListValue("input_list")) {
			EZSourceDatasetIDSg sg = (EZSourceDatasetIDSg) ((EZEntityID) id).getSegment(EZSourceDatasetIDSg.class);
			starts.add(new VSAMInput(sg.getDatasetName(), sg.getMemberName(), null, null));
		}
		List<VSAMInput> excluded = new ArrayList<VSAMInput>();
		List<?> picked = getContextListValue("excluded resources");
		for (Object r : picked == null ? Collections.emptyList() : picked) {
			excluded.add((VSAMInput) ((BaseResourceInput4GUI) r).getObject());
		}
		Set<String> inputs = DSFlowModel.prepareInputs(starts);
		Properties env = ConnectionUtils.getODBSettings(project.getName());
		OrientGraphNoTx graph = ConnectionUtils.getNoTxGraph(env);
		try {
			DSFlowModel model = new DSFlowModel(graph, inputs, DSFlowModel.prepareInputs(excluded),
					(Direction) getContextValue("direction"), (Integer) getContextValue("levels limit"));
			DSFlowResults results = model.doFlow(SubMonitor.convert(null, 100));
			DSFlowTSGraphBuilder builder = new DSFlowTSGraphBuilder(null);
			builder.setProject(project);
			builder.setNodeTypes4Legend(new HashSet<IGraphNodeLegendInfo>());
			builder.setEdgeTypes4Legend(new HashSet<IGraphEdgeLegendInfo>());
			builder.setRestrictionNodes4Legend(new HashSet<IGraphRestrictionsLegendInfo>());
			TSEGraph tsGraph = (TSEGraph) builder.getGraphManager().addGraph();
			builder.fillTSGraph(inputs, results, tsGraph, new HashMap<String, Set<TSNode>>(), null);
			return tsGraph;
		} finally {
			ConnectionUtils.releaseGraph(graph, env);
		}
	}

	private String render(TSEGraph graph) {
		List<String> nodes = new ArrayList<String>();
		for (Object o : graph.nodes()) {
			TSENode n = (TSENode) o;
			boolean input = n.getAttributeValue("Fill_Color") == DSFlowNodeLegendInfo.INPUT_DATASET.getTSEColor();
			nodes.add("  " + n.getText() + (input ? "  [input]" : "") + (n.hasAttribute("expandable node") ? "  [expandable]" : "")
					+ (n.hasAttribute("restricted node in callgraph") ? "  [restricted]" : ""));
		}
		List<String> edges = new ArrayList<String>();
		for (Object e : graph.edges()) {
			edges.add("  " + ((TSEEdge) e).getText());
		}
		Collections.sort(nodes);
		Collections.sort(edges);
		return "Dataset flow: project " + ((ProjectInfo) getContextValue("PROJECT_INFO")).getName() + ", "
				+ String.valueOf(getContextValue("direction")).toLowerCase() + ", levels "
				+ (getContextValue("levels limit") == null ? "all" : getContextValue("levels limit")) + "\nDatasets:\n"
				+ String.join("\n", nodes) + "\nFlow:\n" + String.join("\n", edges);
	}

	private void show() {
		Shell shell = new Shell(Display.getDefault());
		shell.setText(text.substring(0, text.indexOf('\n')));
		shell.setLayout(new FillLayout());
		new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL).setText(text);
		shell.setSize(600, 400);
		shell.open();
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
