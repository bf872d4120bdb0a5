/*
 * Decides whether a traversal stops at a node, and gives a flag about paths whose last node is not
 * expanded.
 */
package com.ez.graphs.viewer.odb.impact.model;

public interface IStopTest {

	boolean shouldStop(Node node);
	
	boolean handlePathOnNoExpand();
	
}
