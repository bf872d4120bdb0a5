/*
 * Lets a traversal ask whether the node with a given id may be expanded.
 */
package com.ez.graphs.viewer.odb.impact.model;

public interface IExpandConstraint {

	boolean allowExpand(long nid);
}
