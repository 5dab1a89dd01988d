package org.midatra.libraries.query;

import java.util.List;

/**
 * A "IN" query, meaning that for the field HERE, the value can be at least one of the value of the list THIS.
 */
public class InQuery implements IQuery {

	/** Generated serial UID */
	private static final long serialVersionUID = 5881013640426206441L;

	public InQuery() {

	}

	/**
	 * The list is kept as passed in, not copied, so later changes by the caller show up in this
	 * query.
	 */
	public InQuery(int metaDataId, List<Object> values) {
		this.setMetaData(metaDataId);
		this.setValues(values);
	}

	/**
	 * Fields follow the constructors; Java initialises them before any constructor body runs.
	 */
	private int metaData;
	private List<Object> values;

	public int getMetaData() {
		return metaData;
	}

	public void setMetaData(int metaData) {
		this.metaData = metaData;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}

}
