package org.midatra.libraries.query;

public class NullQuery implements IQuery {

	/** Generated Serial UID */
	private static final long serialVersionUID = -5374375248249602115L;

	@Override
	public boolean equals(Object o) {
		// Any two NullQuery instances are equal, since the class has no state.
		if (o instanceof NullQuery) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// equal instances, equal hash codes
		return NullQuery.class.hashCode();
	}
}
