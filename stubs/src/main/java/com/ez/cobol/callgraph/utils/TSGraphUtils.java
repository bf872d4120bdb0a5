// Stand-in for the EZ Source client's call-graph helpers.
package com.ez.cobol.callgraph.utils;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;

public class TSGraphUtils {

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
