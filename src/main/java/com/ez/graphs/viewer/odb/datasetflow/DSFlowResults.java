/*
 * Holds the outcome of a dataset flow traversal in both directions: per-dataset neighbour sets in
 * fwResults and bkwResults, per-dataset detail records grouped by previous node, and the sets of
 * datasets to mark as expandable or excluded. A traversal fills the details through storeData,
 * which files each data chain under its node and previous node and skips both exact and weaker
 * duplicates. Readers then use hasResults, containsKey and getDetails. clear empties and nulls
 * every collection, so storeData and containsKey must not be called after it, while isEmpty and
 * hasResults treat null maps as empty.
 */
package com.ez.graphs.viewer.odb.datasetflow;

import com.ez.internal.utils.Pair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSFlowResults {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of ExampleSoft\n" +
			"5737-B16\n" +
			"© Copyright ExampleSoft 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with ExampleSoft.\n\n";

	private static final Logger L = LoggerFactory
			.getLogger(DSFlowResults.class);
	public Map<String, Set<String>> fwResults;
	public Map<String, Set<String>> bkwResults;
	// details per node: previous node name -> chains of data
	private Map<String, Map<String, Pair<Set<Object[]>, Integer>>> fwDetails; 
	/**
	 * The Integer in each pair starts at 1 when the entry is created; nothing in this class
	 * changes it afterwards.
	 */
	private Map<String, Map<String, Pair<Set<Object[]>, Integer>>> bkwDetails;
	public Set<String> fwToMark;
	public Set<String> bkwToMark;	
	/**
	 * Unlike fwToMark and bkwToMark, which stay null until assigned, this starts as an empty set;
	 * readers still null-check all three because clear nulls them.
	 */
	public Set<String> excluded = new HashSet<String>();


	public DSFlowResults() {
		fwResults = new HashMap<String, Set<String>>();
		bkwResults = new HashMap<String, Set<String>>();
		fwDetails = new HashMap<String, Map<String,Pair<Set<Object[]>,Integer>>>();
		bkwDetails = new HashMap<String, Map<String,Pair<Set<Object[]>,Integer>>>();
	}
	
	public void clear(){
		if(fwResults != null){
			fwResults.clear();
			fwResults = null;
		}
		if(bkwResults != null){
			bkwResults.clear();
			bkwResults = null;
		}
		
		if(fwDetails != null){
			fwDetails.clear();
			fwDetails = null;
		}
		if(bkwDetails != null){
			bkwDetails.clear();
			bkwDetails = null;
		}
		
		if(fwToMark != null){
			fwToMark.clear();
			fwToMark = null;
		}
		if(bkwToMark != null){
			bkwToMark.clear();
			bkwToMark = null;
		}
		
		if(excluded != null){
			excluded.clear();
			excluded = null;
		}
	}
	
	public boolean isEmpty(){
		
		if( (fwResults != null && !fwResults.isEmpty()) || 
				(bkwResults != null && !bkwResults.isEmpty())
		){
			return false;
		}
		return true;
	}

	/**
	 * inputDSNames must not be empty, since its first element is read. With forReport, a direction
	 * whose only key is exactly the input set's one dataset, mapped to an empty set, counts as no
	 * result: inputs {A} with fwResults {A -> {}} gives false for a report and true otherwise.
	 * Backward is checked only when forward was not requested or found nothing.
	 */
	public boolean hasResults(Set<String> inputDSNames, boolean forward, boolean backward, boolean forReport){
		boolean ret = false;
		String inpt = inputDSNames.iterator().next();
		if(forward){
			ret = fwResults != null && !fwResults.isEmpty();
			if(ret && forReport){
				ret = !(fwResults.size() == 1 && fwResults.keySet().equals(inputDSNames) && fwResults.get(inpt).isEmpty());
			}
		}
		if(backward && (!forward || !ret)){
			ret = bkwResults != null && !bkwResults.isEmpty();
			if(ret && forReport){
				ret = !(bkwResults.size() == 1 && bkwResults.keySet().equals(inputDSNames) && bkwResults.get(inpt).isEmpty());
			}
		}
		return ret;
	}
	
	public void storeData(String nodeName, Object[] data, String previousNodeName, boolean forward) {
		
		// One method serves both directions by choosing the detail map up front.
		Map<String, Map<String, Pair<Set<Object[]>, Integer>>> tmpDetails = forward ? fwDetails : bkwDetails;
		
		Map<String, Pair<Set<Object[]>, Integer>> v = tmpDetails.get(nodeName);
		Pair<Set<Object[]>, Integer> value = null; 
		Set<Object[]> chains = null;
		if(v == null){
			chains = new HashSet<Object[]>();
			value = new Pair<Set<Object[]>, Integer>(chains, new Integer(1));
			v = new  HashMap<String, Pair<Set<Object[]>, Integer>>();
			
			v.put(previousNodeName, value);
			tmpDetails.put(nodeName, v);
		}else{
			value = v.get(previousNodeName);
			if(value == null){
				chains = new HashSet<Object[]>();
				value = new Pair<Set<Object[]>, Integer>(chains, new Integer(1));
				
				v.put(previousNodeName, value);
			}else{
				chains = value.getFirst();
			}
		}
		// A pair whose set is null gets a fresh set, stored back into the pair so the add below is
		// kept.
		if(chains == null){
			L.debug("no chains for: {}, previous={}", nodeName, previousNodeName);			
			chains = new HashSet<Object[]>();
			value.setFirst(chains);
		}
		
		boolean addIt = true;
		// A HashSet of arrays compares arrays by identity, so duplicates are found by scanning
		// contents with Arrays.equals.
		for (Object[] tmp : chains) {					// check is data already in storage
			addIt = !Arrays.equals(tmp, data);
			if(!addIt){
				break;
			}
		}
		
		if(addIt){								// check if data is not weaker than existing data
			// data needs at least six elements. When slots 3 to 5 are all null, the record is
			// dropped if a stored chain matches it in slots 0 to 2, with values equal or both
			// null. Example: stored {7,"A","B","X",null,null} and new {7,"A","B",null,null,null}
			// differ as arrays, but the first three slots match, so the new one is not added. A
			// new record with "X" in slot 3 would skip this check and be added.
			boolean isNull = data[3] == null && data[4] == null && data[5] == null;
			if(isNull){
				boolean found = false;
				for (Object[] tmp : chains) {
					for (int i = 0; i < 3; i++) {
						Object o1 = tmp[i];
						Object o2 = data[i];
						if(o1 != null && o2 != null){
							if(o1.equals(o2)){
								found = true;
							}else{
								found = false;
								break;
							}
						}else{
							found = (o1 == null && o2 == null);
							if(!found){
								break;
							}
						}
					}					
					if(found){
						break;
					}
				}
				addIt = addIt && !found;
			}
		}
		
		if(addIt){
			chains.add(data);
		}
	}
	
	public boolean containsKey(String dsid, boolean forward){
		return forward ? fwDetails.containsKey(dsid) : bkwDetails.containsKey(dsid);
	}
	
	public Map<String, Map<String, Pair<Set<Object[]>, Integer>>> getDetails(boolean forward){
		return forward ? fwDetails : bkwDetails;
	}
}
