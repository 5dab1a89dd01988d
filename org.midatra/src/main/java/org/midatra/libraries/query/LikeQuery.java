/*
 * Holds a meta number and a search value as an IQuery; equals and hashCode both use the pair,
 * through ObjectUtils, so a null value equals only another null.
 */
package org.midatra.libraries.query;

import org.apache.commons.lang.ObjectUtils;

/**
 * A "contains" query: the meta holds the value, ignoring case.
 */
public class LikeQuery implements IQuery {

	private static final long serialVersionUID = 4312764208874356519L;

	private int metaData;
	private String value;

	public LikeQuery(int metaData, String value) {
		this.metaData = metaData;
		this.value = value;
	}

	public int getMetaData() {
		return metaData;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LikeQuery && ((LikeQuery) o).metaData == metaData
				&& ObjectUtils.equals(((LikeQuery) o).value, value);
	}

	@Override
	public int hashCode() {
		// Meta 3 with a null value gives 3 * 31 + 0 = 93.
		return metaData * 31 + ObjectUtils.hashCode(value);
	}
}
