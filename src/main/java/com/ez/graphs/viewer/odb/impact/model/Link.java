/*
 * A directed edge of the impact graph, with its own id, its source and target node ids, and named
 * extra info.
 */
package com.ez.graphs.viewer.odb.impact.model;

public interface Link {
	long getId();
	long from();
	long to();
	Object info(String string);
}
