// Stand-in for the EZ Source client's annotated graph model: the Tom Sawyer graph of an analysis in its graph manager,
// the legend sets, the inventory (node category -> nodes) and the inputs of the inner-structure view's content
// providers.
package com.ez.mainframe.gui.graphs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.SubMonitor;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.model.IGraphEdgeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;

public abstract class AnnotatedGraphModel {

	protected TSEGraphManager graphManager = new AnalysisGraphManager();
	protected TSEGraph graph;
	protected Map<Object, Set<TSENode>> outForGISV = new HashMap<Object, Set<TSENode>>();
	protected Set<IGraphNodeLegendInfo> nodeTypesSetForLegend = new HashSet<IGraphNodeLegendInfo>();
	protected Set<IGraphEdgeLegendInfo> edgeTypesSetForLegend = new HashSet<IGraphEdgeLegendInfo>();
	protected Set<Object> restrictionTypesSetForLegend = new HashSet<Object>();
	/** 2: nodes drawn as SVG images */
	protected int uiStyle;
	private final Map<String, Object> outForStructView = new HashMap<String, Object>();

	/** the inputs of the inner-structure view's content providers, by key */
	public Map<String, Object> getOutForStructView() {
		return outForStructView;
	}

	/** the input of the analyses that apply to the node */
	public abstract EZObjectType getApplicableInputType(TSNode node);

	/** the client reads the annotations of the graph's programs and jobs from its repository: there is none here */
	public void findAnnotations(SubMonitor monitor) {
		monitor.done();
	}

	public void dispose() {
		outForStructView.clear();
		outForGISV.clear();
		graphManager.dispose();
	}
}
