/*
 * Value backed by a graph vertex. It keeps only the vertex's name, record id, special-node type
 * and class, so it can be serialized and later looked up again with asVertex. Extra per-path data,
 * such as impacted offset and size, lives in a context map. Equality and hashing use getContextId,
 * which is the vertex id unless the context holds an "id" entry. So two values for one vertex
 * differ when their context ids differ.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VertexValue implements Value , Serializable {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n" +
    		"© Copyright Example Vendor 2003, 2016.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    private static final long serialVersionUID = 1L;

    public String name;

    private String id;

    private int type = ImpactGraph.NOTSPECIAL;

    private String vertexClass;

    private Map<String, Object> context = new HashMap<String, Object>();

    /**
     * DSName vertices are named by their dsid property, all others by name. A null vertex is
     * rejected.
     */
    VertexValue(OrientVertex v) {
        if (v != null) {
			if ("DSName".equals(v.getProperty("@class"))) {
				name = v.getProperty("dsid");
			} else {
				name = v.getProperty("name");
			}

			id = v.getId().toString();
            type = getSpecial(v);
            vertexClass = (String) v.getProperty("@class");
            v = null;
        }
        else {
            throw new IllegalArgumentException("must receive a vertex");
        }
    }

	public VertexValue(String name, String id, int type, String vclass) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.vertexClass = vclass;
	}

	/**
	 * Copies context entries into a new map, so additions to the duplicate don't reach the
	 * original.
	 */
	private VertexValue(VertexValue v) {
        this.name = v.name;
        this.id = v.id;
        this.context.putAll(v.context);
        this.type = v.type;
        this.vertexClass = v.vertexClass;
    }

    public String id() {
        return id;
    }

    /** proxy vertex classes get type 1, all others -1 */
    private int getSpecial(OrientVertex v) {

        int ret = ImpactGraph.NOTSPECIAL;
        final String clazz = (String) v.getProperty("@class");

        // Dataset names and the listed proxy classes mark the node as a data source; any other
        // class keeps NOTSPECIAL.
        if (clazz.equals("DSName") ||
                clazz.equals("SQLFieldProxy") ||
                clazz.equals("SQLTableProxy") ||
                clazz.equals("AdabasFileProxy") ||
                clazz.equals("DALProxy") ||
                clazz.equals("DBIProxy") ||
                clazz.equals("IDMSRecordProxy") ||
                clazz.equals("IDMSSetProxy") ||
                clazz.equals("BMSProxy")) {
            ret = ImpactGraph.DATASOURCE_NODE;
        }

        return ret;
    }

    /**
     * Each call looks the vertex up by its stored id in the graph passed in.
     */
    public OrientVertex asVertex(OrientExtendedGraph graph) {
        return (OrientVertex) graph.getVertex(id);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        // Hash and equality follow getContextId, so changing the "id" context entry changes both;
        // this matters for values already kept in hash-based collections.
        return getContextId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && obj instanceof VertexValue) {
            ret = getContextId().equals(((VertexValue)obj).getContextId());
        }
        return ret;
    }

    public <T> T getContext(String key) {
        return (T) context.get(key);
    }

    public void addContext(String key, Object value) {
        context.put(key, value);
    }

    public String getContextId() {
        // The "id" entry must be an Integer: {"id": 5} gives "5", while an empty context or no
        // entry gives the vertex record id.
        return context.isEmpty() || context.get("id") == null ? id : ((Integer)context.get("id")).toString();
    }

    public Value duplicate() {
        return new VertexValue(this);
    }

    public int type() {
        return type;
    }

    @Override
    public String getVertexClass() {
        return vertexClass;
    }

    @Override
    public String getVertexName() {
        return name;
    }
}
