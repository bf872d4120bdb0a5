// Stand-in for the EZ Source client's identity segment of a mainframe graph node (a statement here).
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZSegment;
import com.ez.mainframe.model.StatementNode;

public class EZSourceMainframeNodeIdSg extends EZSegment {

	private StatementNode node;

	public EZSourceMainframeNodeIdSg(StatementNode node) {
		this.node = node;
	}

	@Override
	protected Object[] values() {
		return new Object[] { node };
	}
}
