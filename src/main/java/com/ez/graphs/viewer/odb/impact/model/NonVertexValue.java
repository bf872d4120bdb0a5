/*
 * A Value that carries only a name. It has no id, vertex class or context, and its name serves as
 * its text, context id and vertex name.
 */
package com.ez.graphs.viewer.odb.impact.model;

public class NonVertexValue implements Value {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00a9 Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	
	private static final long serialVersionUID = 1L;
	
	private String name;

	public NonVertexValue(String name) {
		this.name = name;
	}
	
	@Override
	public String id() {
		return null;
	}
	
	@Override
	public <T> T getContext(String key) {
		return null;
	}
	
	/**
	 * Context is discarded, so getContext returns null even right after addContext.
	 */
	@Override
	public void addContext(String key, Object value) {
		//do nothing
	}
	
	@Override
	public String toString() {
		return name;
	}

	@Override
	public String getContextId() {
		return toString();
	}
	
	@Override
	public Value duplicate() {
		//do not copy the context
		return new NonVertexValue(name);
	}

	@Override
	public int type() {
		// It reports NOTSPECIAL, so it is neither a datasource node nor a program node.
		return ImpactGraph.NOTSPECIAL;
	}

	@Override
	public String getVertexClass() {
		return null;
	}

	@Override
	public String getVertexName() {
		return name;
	}
	
}
