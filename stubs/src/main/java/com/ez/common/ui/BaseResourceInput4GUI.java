// Stand-in for the EZ Source client's list entry of the selection pages: wraps the resource a collector found.
package com.ez.common.ui;

import com.ez.common.model.BaseResourceInput;

public class BaseResourceInput4GUI {

	private final BaseResourceInput object;

	public BaseResourceInput4GUI(BaseResourceInput object) {
		this.object = object;
	}

	public BaseResourceInput getObject() {
		return object;
	}

	@Override
	public String toString() {
		return String.valueOf(object);
	}
}
