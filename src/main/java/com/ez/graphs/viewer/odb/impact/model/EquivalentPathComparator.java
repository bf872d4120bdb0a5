/*
 * Orders paths given as lists of ids so that lists holding the same ids in any order compare as
 * equal, and a sorted set built with this comparator keeps only one of them.
 */
package com.ez.graphs.viewer.odb.impact.model;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class EquivalentPathComparator implements Comparator<List<Long>>{

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00a9 Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	@Override
	public int compare(List<Long> o1, List<Long> o2) {
		// Equal size plus mutual containment counts as equal even with repeated ids, so [1,1,2]
		// and [1,2,2] return 0.
		if(o1.size() == o2.size() && o1.containsAll(o2) && o2.containsAll(o1)){
			return 0;
		}else if(o1.size() != o2.size()){
		    // When the ids differ, shorter lists sort before longer ones.
		    return o1.size() < o2.size() ? -1 : 1;
		}else{
		    // same length, other ids: their sorted ids decide, so that the two orders give opposite signs
		    return new TreeSet<Long>(o1).toString().compareTo(new TreeSet<Long>(o2).toString());
		}
	}

}
