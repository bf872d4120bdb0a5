// Stand-in for the EZ Source client's job of an annotated graph: the graph model it fills and the description of its
// view (the inner-structure view's content providers); closing() is called when the view closes.
package com.ez.mainframe.gui.graphs;

import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;

public abstract class AnnotatedGraphJob extends AbstractAnalysisJob {

	protected final EZEntityID entityId;
	protected AnnotatedGraphModel graphModel;
	protected GraphInfo graphInfo = new GraphInfo();

	public AnnotatedGraphJob(EZEntityID entityId) {
		super("Graph of " + entityId);
		this.entityId = entityId;
	}

	@Override
	public GraphInfo getGraphInfo() {
		return graphInfo;
	}

	/** the annotations tab of the inner-structure view */
	protected void addAnnContentProvider(MouseActionsHook hook) {
		graphInfo.setContentProvider(new ContentProvider(hook));
	}

	public void closing() {
		if (graphModel != null) {
			graphModel.dispose();
			graphModel = null;
		}
	}
}
