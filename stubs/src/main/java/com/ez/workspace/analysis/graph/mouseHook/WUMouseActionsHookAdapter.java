// Stand-in for the EZ Source client's base handler of mouse actions; its NodeAction is the JFace action of a context
// menu entry, run as a job that calls execute with the job's progress monitor.
package com.ez.workspace.analysis.graph.mouseHook;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.workspace.analysis.EZAnalysisType;
import com.tomsawyer.graph.TSGraphMember;

public class WUMouseActionsHookAdapter implements MouseActionsHook {

	public abstract static class NodeAction extends Action {

		protected final WUMouseActionsHookAdapter hook;
		protected EZAnalysisType analysisType;
		protected EZObjectType objType;
		protected TSGraphMember node;

		public NodeAction(WUMouseActionsHookAdapter hook) {
			this.hook = hook;
		}

		public void setAnalysisType(EZAnalysisType analysisType) {
			this.analysisType = analysisType;
		}

		public void setObjType(EZObjectType objType) {
			this.objType = objType;
		}

		public EZAnalysisType getAnalysisType() {
			return analysisType;
		}

		public EZObjectType getObjType() {
			return objType;
		}

		@Override
		public void run() {
			Job.create(getText(), (ICoreRunnable) monitor -> execute(monitor)).schedule();
		}

		public abstract void execute(IProgressMonitor monitor);

		public void dispose() {
			analysisType = null;
			objType = null;
			node = null;
		}
	}
}
