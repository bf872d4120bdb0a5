package com.ez.graphs.viewer.odb.impact.model.mem;

import com.ez.graphs.viewer.odb.impact.model.ImpactGraph;
import com.ez.graphs.viewer.odb.impact.model.Node;
import com.ez.graphs.viewer.odb.impact.model.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *node of the ImpactModel containing
 *the {@code Value} object in a Node structure 
 */
public class MemNode implements Node {
	
	public static final String COPYRIGHT = "\n\n" +
	"Licensed Materials - Property of Northwind Labs\n" +
	"5737-B16\n" +
	"© Copyright Northwind Labs 2003, 2016.\n"+
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	
	/**
	 * field holding the unique id of the node
	 */
	private long	id = -1;
	
	/**
	 * Value instance of the node in the ImpactGraph
	 */
	private Value	value = null;
	
	/**
	 * ids of the links that come into this node, grouped by link type
	 */
	private Map<Integer, List<Long>>	in = new HashMap<Integer, List<Long>>();
	
	/**
	 * ids of the links that go out of this node, grouped by link type
	 */
	private Map<Integer, List<Long>>	out = new HashMap<Integer, List<Long>>();
	
	/**
	 * Nothing in this class adds to this map, so info(key) returns null here.
	 */
	private Map<String, Object>			info = new HashMap<String, Object>();
	/**
	 * constructor of the class for {@code MemNode} object
	 * @param id - the id of the node
	 * @param value - the value that is wrapped
	 */
	public MemNode(Long id, Value value){
		this.value = value;
		// The Long id is unboxed, so a null id throws NullPointerException.
		this.id = id;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		// Equality and hashCode depend only on the wrapped Value, not on id or links. Nodes with
		// equal values are equal even when their ids differ. updateValue changes the hash, so a
		// node kept in a hash-based collection must not be updated.
		if(obj!=null && obj instanceof MemNode){
			Value ov = ((Node)obj).value();
			if(ov!=null && ov.equals(value))
				eq = true;
		}
		return eq;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Throws NullPointerException when the value is null.
		return value.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("Node [id=").append(id).append(", value=").append(value.toString()).append(", in=").append(in).append(", out=").append(out)
				.append("]").toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.Node#value()
	 */
	@Override
	public Value value() {
		return value;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.Node#in()
	 */
	@Override
	public List<Long> in() {
		return in(ImpactGraph.DEFAULT_LEVEL);
	}
	/* (non-Javadoc)
     * @see com.ez.graphs.viewer.odb.impact.model.Node#in(int)
     */
	@Override
    public List<Long> in(int typeSpec) {
		List<Long> ret = new ArrayList<Long>();
		// typeSpec is a bit mask: every group whose type shares a bit with it is included. With
		// groups 1 and 4, typeSpec 5 returns both and typeSpec 2 returns none. A group stored
		// under 0 never matches.
		for(int key : in.keySet()) {
			if ((key & typeSpec) != 0) {
				ret.addAll(in.get(key));
			}
		}
	    return ret;
    }

	/*
	 * (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.Node#out()
	*/
	@Override
	public List<Long> out() {
		return out(ImpactGraph.DEFAULT_LEVEL);
	}
	/* (non-Javadoc)
     * @see com.ez.graphs.viewer.odb.impact.model.Node#out(int)
     */
	@Override
    public List<Long> out(int typeSpec) {
		List<Long> ret = new ArrayList<Long>();
		for(int key : out.keySet()) {
			if ((key & typeSpec) != 0) {
				ret.addAll(out.get(key));
			}
		}
	    return ret;
    }
	/*
	 * (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.Node#info(java.lang.String)
	 */
	@Override
	public Object info(String key) {
		return info.get(key);
	}
	
	/* (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.Node#getId()
	 */
	public long getId() {
		return id;
	}
	/**
	 * Updates the value of the node
	 * @param newValue - the new Value of the node
	 */
	public void updateValue(Value newValue){
		value=newValue;
	}
	/* (non-Javadoc)
     * @see com.ez.graphs.viewer.odb.impact.model.Node#addOut(long)
     */
	@Override
	public void addOut(long id) {
		addOut(ImpactGraph.DEFAULT_LEVEL, id);
	}
	/* (non-Javadoc)
     * @see com.ez.graphs.viewer.odb.impact.model.Node#addIn(long)
     */
	@Override
    public void addIn(long id) {
		addIn(ImpactGraph.DEFAULT_LEVEL, id);
    }
	
	/**
	 * 
	 * @param type
	 * @should throw except if type is not a power of 2
	 */
	@Override
    public void addOut(int type, long id) {
		// type & (type - 1) clears the lowest set bit, so the result is 0 only for a single bit or
		// 0. For example, 4 & 3 = 0 is accepted and 6 & 5 = 4 is rejected.
		if ((type & (type - 1)) == 0) {
			List<Long> lst = out.get(type);
			if (lst == null) {
				lst = new ArrayList<Long>();
				out.put(type, lst);
			}
			lst.add(id);
		} else {
			throw new IllegalArgumentException("type must be power of 2");
		}
    }
	@Override
    public void addIn(int type, long id) {
		if ((type & (type - 1)) == 0) {
			List<Long> lst = in.get(type);
			if (lst == null) {
				lst = new ArrayList<Long>();
				in.put(type, lst);
			}
			lst.add(id);
		} else {
			throw new IllegalArgumentException("type must be power of 2");
		}
    }

}
