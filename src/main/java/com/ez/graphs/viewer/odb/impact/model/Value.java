/*
 * Shared contract for impact-graph node payloads: id, keyed context, copying, node type and vertex
 * class and name.
 */
package com.ez.graphs.viewer.odb.impact.model;

import java.io.Serializable;

public interface Value extends Serializable {

    public String id();

    public <T> T getContext(String key);

	public String getContextId();

    public void addContext(String key, Object value);

    public Value duplicate();

    public int type();

    public String getVertexClass();

    public String getVertexName();

}
