package org.midatra.libraries.query;

import org.apache.commons.lang.ObjectUtils;

/**
 * An "=" query: the meta equals the value; a null value means the meta has no value. Unless the
 * query is case sensitive, text is compared ignoring case.
 */
public class EqualsQuery implements IQuery {

	private static final long serialVersionUID = -1826402478126452297L;

	private int metaData;
	private Object value;
	private boolean caseSensitive;

	public EqualsQuery(int metaData, Object value) {
		this(metaData, value, false);
	}

	public EqualsQuery(int metaData, Object value, boolean caseSensitive) {
		this.metaData = metaData;
		this.value = value;
		this.caseSensitive = caseSensitive;
	}

	public int getMetaData() {
		return metaData;
	}

	public Object getValue() {
		return value;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EqualsQuery))
			return false;
		EqualsQuery q = (EqualsQuery) o;
		return q.metaData == metaData && q.caseSensitive == caseSensitive && ObjectUtils.equals(q.value, value);
	}

	@Override
	public int hashCode() {
		return metaData * 31 + ObjectUtils.hashCode(value);
	}
}
