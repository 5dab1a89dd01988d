package org.midatra.utils;

import org.midatra.libraries.query.AndQuery;
import org.midatra.libraries.query.EqualsQuery;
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

	/**
	 * True when no media of the partition (an EqualsQuery) can match the query, because the query
	 * asks another value of the same meta.
	 */
	public static boolean isResultEmptyInPartition(IQuery query, IQuery partition) {
		if (!(partition instanceof EqualsQuery))
			return false;
		if (query instanceof AndQuery)
			return isResultEmptyInPartition(((AndQuery) query).getLeft(), partition)
					|| isResultEmptyInPartition(((AndQuery) query).getRight(), partition);
		if (query instanceof OrQuery)
			return isResultEmptyInPartition(((OrQuery) query).getLeft(), partition)
					&& isResultEmptyInPartition(((OrQuery) query).getRight(), partition);
		EqualsQuery part = (EqualsQuery) partition;
		return query instanceof EqualsQuery && ((EqualsQuery) query).getMetaData() == part.getMetaData()
				&& !String.valueOf(((EqualsQuery) query).getValue()).equalsIgnoreCase(String.valueOf(part.getValue()));
	}

	public static IQuery orQueries(IQuery a, IQuery b) {
		if (isEmpty(a))
			return b;
		if (isEmpty(b))
			return a;
		return new OrQuery(a, b);
	}
}
