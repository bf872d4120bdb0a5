// Stand-in for the EZ Source client's value of a resolution: a called program's name, type id and ancestor.
package com.ez.mainframe.override.resolutions.model;

import java.io.Serializable;
import java.util.Objects;

public class ValuesTriplet<A, B, C> implements Serializable {

	private static final long serialVersionUID = 1L;
	private final A first;
	private B second;
	private C third;

	public ValuesTriplet(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public C getThird() {
		return third;
	}

	public void setSecond(B second) {
		this.second = second;
	}

	public void setThird(C third) {
		this.third = third;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ValuesTriplet)) {
			return false;
		}
		ValuesTriplet<?, ?, ?> t = (ValuesTriplet<?, ?, ?>) o;
		return Objects.equals(first, t.first) && Objects.equals(second, t.second) && Objects.equals(third, t.third);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second, third);
	}

	@Override
	public String toString() {
		return (third == null ? "" : third + ":") + first + "(" + second + ")";
	}
}
