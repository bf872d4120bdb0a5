// Stand-in for the EZ Source client's value of a resolution: a called program's name, type id and ancestor.
package com.ez.mainframe.override.resolutions.model;

import com.ez.internal.utils.Triplet;

public class ValuesTriplet<A, B, C> extends Triplet<A, B, C> {

	private static final long serialVersionUID = 1L;

	public ValuesTriplet(A first, B second, C third) {
		super(first, second, third);
	}

	@Override
	public String toString() {
		return (getThird() == null ? "" : getThird() + ":") + getFirst() + "(" + getSecond() + ")";
	}
}
