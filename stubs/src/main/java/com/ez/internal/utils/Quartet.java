// Stand-in for the EZ Source client's Quartet utility: four values with value equality.
package com.ez.internal.utils;

import java.util.Objects;

public class Quartet<A, B, C, D> extends Triplet<A, B, C> {

	private static final long serialVersionUID = 1L;
	private D fourth;

	public Quartet(A first, B second, C third, D fourth) {
		super(first, second, third);
		this.fourth = fourth;
	}

	public D getFourth() {
		return fourth;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(fourth, ((Quartet<?, ?, ?, ?>) o).fourth);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(fourth);
	}
}
