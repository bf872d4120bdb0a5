package com.ez.graphs.viewer.odb.impact.model.mem;

import com.ez.graphs.viewer.odb.impact.model.Link;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the {@code Link} interface for in memory graph
 *
 */
public class MemLink implements Link {

	public static final String COPYRIGHT = "\n\n" +
			"Licensed Materials - Property of Northwind Labs\n" +
			"5737-B16\n" +
			"© Copyright Northwind Labs 2003, 2016.\n"+
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";

	/**
	 * field holding the unique id of the link
	 */
	private long		id  = -1;
	/**
	 * id of the source node
	 */
	private long		from = -1;
	/**
	 * id of the target node
	 */
	private long		to = -1;
	/**
	 * info attached to the link
	 */
	private Map<String, Object>	info = new HashMap<String, Object>();
	/**
	 * constructor of the class for {@code MemLink} object
	 */
	public MemLink(long id, long from, long to, Map<String, Object> edgeInfo){
		this.id = id;
		this.from = from;
		this.to = to;
		// edgeInfo is copied into the link's own map, so later changes to the caller's map are not
		// seen. A null edgeInfo leaves the map empty.
		if(edgeInfo!=null)
			this.info.putAll(edgeInfo);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Shows only the end node ids, not the link id or its info.
		return new StringBuilder("Edge [from=").append(from).append(", to=").append(to).append("]")
				.toString();
	}
	@Override
	public long from() {
		return from;
	}
	@Override
	public long to() {
		return to;
	}
	@Override
	public Object info(String key) {
		// Returns null for any key not present in the edgeInfo given at construction.
		return info.get(key);
	}
	/* (non-Javadoc)
	 * @see com.ez.graphs.viewer.odb.impact.model.Link#getId()
	 */
	public long getId() {
		return id;
	}

}
