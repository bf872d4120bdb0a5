// Stand-in for the EZ Source client's Triplet utility: three values with value equality.
package com.ez.internal.utils;

import java.util.Objects;

public class Triplet<A, B, C> extends Pair<A, B> {

	private static final long serialVersionUID = 1L;
	private C third;

	public Triplet(A first, B second, C third) {
		super(first, second);
		this.third = third;
	}

	public C getThird() {
		return third;
	}

	public void setThird(C third) {
		this.third = third;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(third, ((Triplet<?, ?, ?>) o).third);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(third);
	}

	@Override
	public String toString() {
		return "(" + getFirst() + ", " + getSecond() + ", " + third + ")";
	}
}
