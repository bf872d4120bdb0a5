// Stand-in for the EZ Source client's mouse actions of a mainframe call graph: the graph model it acts on, lazily
// computed attributes, the context menu entries of an edge, and starting an analysis on an input.
package com.ez.cobol.callgraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.gui.graphs.AnnotatedGraphModel;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.graph.mouseHook.WUMouseActionsHookAdapter;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSEEdge;

@SuppressWarnings("rawtypes")
public class MainframeMouseActionsHook extends WUMouseActionsHookAdapter {

	protected final EZEntityID entityId;
	protected AnnotatedGraphModel graphModel;

	public MainframeMouseActionsHook(EZEntityID entityId) {
		this.entityId = entityId;
	}

	public void setGraphModel(AnnotatedGraphModel graphModel) {
		this.graphModel = graphModel;
	}

	/** the attribute of the member, as the view reads it (tooltips, properties, source) */
	public Object overrideTSMemberAttribute(TSGraphMember member, String attribute) {
		return member.getAttributeValue(attribute);
	}

	/** the context menu entries of the edge: the client's own ones (none here) */
	public List getRightClickContributions(TSEEdge edge, Object contextData) {
		return new ArrayList();
	}

	/** starts the analysis of the type on the input */
	public void executeAnalysis(EZAnalysisType analysisType, EZObjectType input, TSGraphMember node) {
		EZAnalysis analysis = analysisType.getImplementorInstance();
		analysis.setInputs(Collections.singletonList(input));
		analysis.execute();
	}

	/** the project of the graph */
	public String getInputProjectsName(TSGraphMember member) {
		return ((EZSourceProjectIDSg) entityId.getSegment(EZSourceProjectIDSg.class)).getProjectName();
	}

	public void dispose() {
		graphModel = null;
	}
}
