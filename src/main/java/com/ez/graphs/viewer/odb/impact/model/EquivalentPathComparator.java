package com.ez.graphs.viewer.odb.impact.model;

import java.util.Comparator;
import java.util.List;

public class EquivalentPathComparator implements Comparator<List<Long>>{

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00a9 Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	@Override
	public int compare(List<Long> o1, List<Long> o2) {
		if(o1.size() == o2.size() && o1.containsAll(o2)){
			return 0;
		}else{
		    return 1;
		}
	}

}
