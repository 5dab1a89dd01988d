package org.midatra.utils;

import org.midatra.libraries.query.AndQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.query.NullQuery;
import org.midatra.libraries.query.OrQuery;

/**
 * Combines queries; null and NullQuery are neutral.
 */
public class QueryUtils {

	private static boolean isEmpty(IQuery q) {
		return q == null || q instanceof NullQuery;
	}

	public static IQuery andQueries(IQuery a, IQuery b) {
		if (isEmpty(a))
			return b;
		if (isEmpty(b))
			return a;
		return new AndQuery(a, b);
	}

	public static IQuery orQueries(IQuery a, IQuery b) {
		if (isEmpty(a))
			return b;
		if (isEmpty(b))
			return a;
		return new OrQuery(a, b);
	}
}
