package com.ez.graphs.viewer.odb.impact.model;

import java.util.List;

/**
 * A graph vertex holding a Value and the ids of its links, indexed by level bit flags.
 */
public interface Node {
	long getId();
	Value value();
	//return all the related links (no matter what direction)
	List<Long> in();
	List<Long> out();
	//return all the related links at a specific level (returns valid values working with a combination of levels: VARIABLE_LEVEL | PROGRAM_LEVEL...)
	List<Long> in(int level);
	List<Long> out(int level);
	Object info(String string);
	//these methods will add the linkId on the out or in
	void addOut(long linkId);
	void addIn(long linkId);
	void addOut(int level, long linkId);
	void addIn(int level, long linkId);
}
