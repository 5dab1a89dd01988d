/*
 * Serializable query node that joins two sub-queries with AND; both sides start null and are set
 * through the two-argument constructor or the setters.
 */
package org.midatra.libraries.query;

public class AndQuery implements IQuery {

	private static final long serialVersionUID = 8254123870018389379L;
	IQuery left = null;
	IQuery right = null;

	public AndQuery() {
		
	}
	
	public AndQuery(IQuery left, IQuery right) {
		this.setLeft(left);
		this.setRight(right);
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
