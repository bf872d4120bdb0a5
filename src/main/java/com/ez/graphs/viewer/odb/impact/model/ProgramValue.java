/*
 * Value for a program node, holding its name, its program vertex id and a context map. The type
 * passed in is stored under the "prg type id" context key, while type() always reports
 * PROGRAM_NODE.
 */
package com.ez.graphs.viewer.odb.impact.model;

import java.util.HashMap;
import java.util.Map;

public class ProgramValue implements Value{

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n" +
    		"© Copyright Example Vendor 2003, 2016.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	private String name;
	private String prgVId;
	private Map<String, Object> context = new HashMap<String, Object>();

	public ProgramValue(String pName, Integer type, String prgVId){
		this.name = pName;
		addContext("prg type id", type);
		this.prgVId = prgVId;
	}

	/**
	 * Used by duplicate: entries are copied into a new map, so later additions to the copy don't
	 * reach the original.
	 */
	public ProgramValue(ProgramValue programValue) {
		this.name = programValue.name;
		this.prgVId = programValue.prgVId;
		this.context.putAll(programValue.context);
	}

	public String id(){
		return prgVId;
	}

	public <T> T getContext(String key) {
		return (T) context.get(key);
	}

	/**
	 * Program values use their name as context id, not their vertex id.
	 */
	public String getContextId() {
		return name;
	}

	public void addContext(String key, Object value) {
		context.put(key, value);
	}

	public Value duplicate() {
		return new ProgramValue(this);
	}

	public int type() {
		return ImpactGraph.PROGRAM_NODE;
	}

	@Override
	public String toString() {
		return new StringBuilder("Program ").append(name).toString();
	}

	@Override
	public String getVertexClass() {
		return "Program";
	}

	@Override
	public String getVertexName() {
		return name;
	}
}
