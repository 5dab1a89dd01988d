package org.midatra.libraries.common;

/**
 * Stands for a missing value among the distinct values of a meta.
 */
public class NullValue {

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NullValue;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public String toString() {
		return "";
	}
}
