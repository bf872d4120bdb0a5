// Stand-in for the EZ Source client's identity segment: one part of an EZEntityID, compared by its values.
package com.ez.internal.id;

import java.io.Serializable;
import java.util.Arrays;

public class EZSegment implements Serializable {

	private static final long serialVersionUID = 1L;
	protected int number;

	public void setNumber(Integer number) {
		this.number = number == null ? 0 : number;
	}

	@SuppressWarnings("rawtypes")
	public boolean isOfType(Class type) {
		return type.isInstance(this);
	}

	/** the values that identify the segment */
	protected Object[] values() {
		return new Object[0];
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && number == ((EZSegment) obj).number
				&& Arrays.equals(values(), ((EZSegment) obj).values());
	}

	@Override
	public int hashCode() {
		return getClass().hashCode() * 31 + Arrays.hashCode(values());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.toString(values());
	}
}
