package org.midatra.libraries.query;

import org.apache.commons.lang.ObjectUtils;

/**
 * A word searched, ignoring case, in the description, headline, author, keywords, file name and
 * date of the media.
 */
public class FullTextQuery implements IQuery {

	private static final long serialVersionUID = -7263021893744960527L;

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FullTextQuery && ObjectUtils.equals(((FullTextQuery) o).value, value);
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hashCode(value);
	}
}
