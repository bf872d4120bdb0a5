package com.ez.graphs.viewer.odb.impact.model.mem;

import com.ez.graphs.viewer.odb.impact.model.ImpactGraph;
import com.ez.graphs.viewer.odb.impact.model.Link;
import com.ez.graphs.viewer.odb.impact.model.Node;
import com.ez.graphs.viewer.odb.impact.model.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In memory implementation for the GraphModel.
 *
 */
public class MemGraph implements ImpactGraph {
	
	public static final String COPYRIGHT = "\n\n" +
	"Licensed Materials - Property of Northwind Labs\n" +
	"5737-B16\n" +
	"© Copyright Northwind Labs 2003, 2016.\n"+
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";

    /**
     * maps key=id from node valueobject to a list of nodes that depict that key
     */
	private Map<String, List<Node>>	registry 	= new HashMap<String, List<Node>>();
	/**
	 * The start points of the Impacts: nodes added to the graph as start nodes.
	 */
	private ArrayList<Node> 					startNodes = new ArrayList<Node>();
	
	/**
	 * keeps track of current node id in order to incrementally add the nodes to the graph
	 */
	long nodeId = 0, linkId = 0;
	
	/**
	 * nodeId(long)->Node mapping
	 */
	private Map<Long, Node> nodes = new HashMap<Long, Node>();
	
	/**
	 * edgeId(long)->Link mapping
	 */
	private Map<Long, Link> links = new HashMap<Long, Link>();
	
	/**
	 * nodeByKey will store information about all the nodes in the graph by a key
	 * value in the cache
	 * the values must be the nodeID 
	 */
	private Map<String, Long> nodeByKey = new HashMap<String, Long>();
	/**
	 * values will be saved in the cache
	 * between the two nodeID (long, long)
	 */
	private Map<Long, Map<Long, Set<Long>>> cache = new HashMap<Long, Map<Long,Set<Long>>>();

	private Map<Integer, List<Long>> nodeTypes = new HashMap<Integer, List<Long>>();
	
	public Node addNode(Value v) {
		return addNode(v, false);
	}
	
	/* (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.ImpactGraph#addNode(com.ez.graphs.viewer.odb.impact.model.Value, boolean)
	 */
	@Override
	public Node addNode(Value v, boolean asStartNode) {
		// Node ids come from a counter starting at 0, so nodes get 0, 1, 2 in the order they are
		// added. Links use their own counter, so a node and a link can share a number.
		Node n = new MemNode(nodeId++,v);
		// A value with a null id is still stored by node id and type, but getNode(String) cannot
		// find it. Nodes whose values share an id are all kept, appended in insertion order under
		// that key.
		if (v.id() != null) {
			List<Node> nList = registry.get(v.id());
			if(nList == null){
				nList = new ArrayList<Node>();
				registry.put(v.id(), nList);
			}
			nList.add(n);
		}
		if (asStartNode) startNodes.add(n);
		nodes.put(n.getId(), n);
		// Groups node ids by value type in insertion order; getSpecialNodes reads this map.
		List<Long> nodeIds = nodeTypes.get(v.type());
		if (nodeIds == null) {
			nodeIds = new ArrayList<Long>();
			nodeTypes.put(v.type(), nodeIds);
		}
		nodeIds.add(n.getId());
		return n;
	}
	/* (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.ImpactGraph#addEdge(java.lang.Long, java.lang.Long)
	 */
	@Override
	public Link addEdge(Long fromId, Long toId) {
		return addEdge(DEFAULT_LEVEL, fromId, toId, null);
	}
	@Override
    public Link addEdge(int level, Long fromId, Long toId) {
	    return addEdge(level, fromId, toId, null);
    }
	@Override
	/* (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.ImpactGraph#addEdge(java.lang.Long, java.lang.Long, java.util.Map)
	 */
	public Link addEdge(Long fromId, Long toId, Map<String, Object> edgeInfo) {
		return addEdge(DEFAULT_LEVEL, fromId, toId, edgeInfo);
	}
	@Override
    public Link addEdge(int level, Long fromId, Long toId, Map<String, Object> edgeInfo) {
		 // The level goes to MemNode.addOut and addIn, which accept only a power of two (or 0).
		 // The link is put in links only after both ends have recorded it.
		 MemLink e = new MemLink(linkId++, fromId, toId,edgeInfo);
			Node source = getNode(fromId);
			source.addOut(level,e.getId());
			
			Node dest = getNode(toId);
			dest.addIn(level,e.getId());
			
			links.put(e.getId(), e);
		    return e;
    }

	
	/* (non-Javadoc)
     * @see com.ez.graphs.viewer.odb.impact.model.ImpactGraph#getNode(java.lang.String)
     */
	@Override
	public List<Node> getNode(String key) {
    	// Returns null, not an empty list, when no node has this key.
    	return registry.get(key);
    }

	public Collection<Node> nodes() {
    	// Returns a new list, so callers can change it without touching the graph. Order follows
    	// the HashMap, not insertion.
    	LinkedList<Node> ret = new LinkedList<Node>();
    	for(Node n:nodes.values())
    		ret.add(n);
    	
    	return ret;
    }

	public List<Node> getStartNodes() {
		// Returns the live list; changes made by the caller alter the graph's start nodes.
		return startNodes; 
	}

	@Override
    public Node getNode(Long nId) {
	    return nodes.get(nId);
    }

	@Override
    public Link getLink(Long lId) {
	    return links.get(lId);
    }

	@Override
    public void close() {
		// After close these fields are null, so any later call that reads them throws
		// NullPointerException. nodeTypes, cache and nodeByKey are not cleared.
		registry	= null;
		startNodes 	= null;
		nodes		= null;
		links		= null;
		return;
    }

	@Override
	public void updateNode(Node target, Value newValue) {
		((MemNode)target).updateValue(newValue);
		return;
	}

	@Override
	public String printStatistics() {
		StringBuilder sb = new StringBuilder();
		sb.append("MemGraph: ").append("nodes.size=").append(nodes.size()).append("; links.size=")
			.append(links.size()).append("; startNodes.size=").append(startNodes.size());	
		return sb.toString();
	}

	@Override
	public Iterable<Long> getSpecialNodes(int type) {
		List<Long> list = nodeTypes.get(type);
		if (list == null) list = new ArrayList<Long>();
		// A snapshot, so the returned Iterable does not change when nodes are added later. An
		// unknown type yields an empty iteration.
		final List<Long> ids = new ArrayList<Long>(list);
		return new Iterable<Long>() {
			
			@Override
			public Iterator<Long> iterator() {
				return ids.iterator();
			}
		};
	}

	//stores the values in a set keyed by first and second
	@Override
	public void cacheValue(long first, long second, long value) {
		// Two-level map from first to second to a set, so repeated values collapse. For example,
		// cacheValue(1,2,7) twice and then cacheValue(1,2,8) leaves {7,8} under (1,2).
		Map<Long, Set<Long>> smap = cache.get(first);
		if (smap == null) {
			smap = new HashMap<Long, Set<Long>>();
			cache.put(first, smap);
		}
		Set<Long> set = smap.get(second);
		if (set == null) {
			set = new HashSet<Long>();
			smap.put(second, set);
		} 
		set.add(value);
	}

	@Override
	public Set<Long> getCached(long first, long second) {
		// Always a new set: empty when nothing is cached, and changing it does not alter the
		// cache.
		Set<Long> ret = new HashSet<Long>();
		Map<Long, Set<Long>> smap = cache.get(first);
		if (smap != null) {
			Set<Long> set = smap.get(second);
			if (set != null) ret.addAll(set);
		}
		return ret;
	}
	
	/**
	 * Nothing to do, since every change is applied to the in-memory maps at once.
	 */
	@Override
	public void commit() {
	}
	/* (non-Javadoc)
     * @see com.ez.graphs.viewer.odb.impact.model.ImpactGraph#registerWithKey(java.lang.String, long)
     */
	@Override
    public void registerWithKey(String key, long nodeId) {
	    // A later call with the same key replaces the earlier node id. getWithKey returns null for
	    // a key that was never registered.
	    nodeByKey.put(key, nodeId);
    }
	@Override
    public Long getWithKey(String key) {
	    return nodeByKey.get(key);
    }
}
