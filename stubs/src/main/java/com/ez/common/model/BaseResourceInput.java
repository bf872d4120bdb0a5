// Stand-in for the EZ Source client's resource model: a named project resource with its type code, its repository id
// and its graph-database record id, as the collectors make it and the selection pages list it.
package com.ez.common.model;

import java.io.Serializable;

public abstract class BaseResourceInput implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Integer typeCode;
	private final Integer resourceID;
	/** record id in the project's graph database ("#c:p"), when the resource comes from there */
	protected String odbRID;

	public BaseResourceInput(String name, String odbRID) {
		this(name, null, null);
		this.odbRID = odbRID;
	}

	public BaseResourceInput(String name, Integer typeCode) {
		this(name, typeCode, null);
	}

	public BaseResourceInput(String name, Integer typeCode, Integer resourceID) {
		this.name = name;
		this.typeCode = typeCode;
		this.resourceID = resourceID;
	}

	public String getName() {
		return name;
	}

	public Integer getTypeCode() {
		return typeCode;
	}

	public Integer getResourceID() {
		return resourceID;
	}

	public String getOdbRID() {
		return odbRID;
	}

	/** the text a selection list shows for the resource */
	public String getListableName() {
		return name;
	}

	/** the resource's kind as text (e.g. "COBOL"), or null */
	public abstract String getTypeText();

	@Override
	public String toString() {
		return getListableName();
	}
}
