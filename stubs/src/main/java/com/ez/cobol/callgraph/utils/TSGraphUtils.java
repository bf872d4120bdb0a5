// Stand-in for the EZ Source client's call-graph helpers.
package com.ez.cobol.callgraph.utils;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graphicaldrawing.TSENode;

public class TSGraphUtils {

	/** the key of a resource of a project in the graph's maps of nodes */
	public static String getKey(String project, String id, String type) {
		return project + "|" + id + "|" + type;
	}

	/** true if a call edge goes from the source to the target */
	public static boolean extCallEdgeExists(TSENode source, TSENode target) {
		for (Object e : source.outEdges()) {
			if (((TSEdge) e).getTargetNode() == target) {
				return true;
			}
		}
		return false;
	}

	/** the program segment of a program input; the input gets it as its resource segment and its name */
	public static EZSourceProgramIDSg makeProgramSegment(EZObjectType input, Integer programId, Integer typeId,
			String name, String ancestorName, Integer ancestorId) {
		EZSourceProgramIDSg sg = new EZSourceProgramIDSg(name, programId, typeId);
		input.addProperty("mainframe resource id sg", sg);
		if (ancestorName != null) {
			input.addProperty("ancestor", ancestorName);
		}
		input.setName(name);
		return sg;
	}
}
