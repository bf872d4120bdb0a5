// Stand-in for the EZ Source client's direction of a flow analysis: forward, backward or both.
package com.ez.mainframe.model;

public enum Direction {
	FORWARD, BACKWARD, BOTH;

	public static boolean doForward(Direction direction) {
		return direction == FORWARD || direction == BOTH;
	}

	public static boolean doBackward(Direction direction) {
		return direction == BACKWARD || direction == BOTH;
	}
}
