// Stand-in for the EZ Source client's resource-type key of the selection pages' type filter.
package com.ez.common.ui.listselection;

public class ItemType {

	private final Integer type;

	public ItemType(Integer type) {
		this.type = type;
	}

	/** the resource type code the listed resources carry (BaseResourceInput.getTypeCode()) */
	public Integer getType() {
		return type;
	}
}
