/*
 * Serializable query node that joins two sub-queries with OR; it has no no-argument constructor,
 * so both sides are given when it is built.
 */
package org.midatra.libraries.query;

public class OrQuery implements IQuery {

	private static final long serialVersionUID = 1L;
	IQuery left = null;
	IQuery right = null;

	public OrQuery(IQuery left, IQuery right) {
		this.left = left;
		this.right = right;
	}

	public IQuery getLeft() {
		return left;
	}

	public void setLeft(IQuery left) {
		this.left = left;
	}

	public IQuery getRight() {
		return right;
	}

	public void setRight(IQuery right) {
		this.right = right;
	}

}
