/*
 * Builds one gallery group per headline (key 42) within each year and month present among the
 * items matching a query, the same walk as the by-day grouping minus the day level. Each year
 * triggers a month lookup, and each year-month pair triggers a key-42 lookup. Every key-42 value
 * found adds a name and a query at the same index.
 */
package org.midatra.gallery.groups;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.common.NullValue;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.utils.QueryUtils;

public class EventByMonthGroup extends AbstractGalleryGroup {

	protected static Logger logger = Logger.getLogger(EventByMonthGroup.class);

	@Override
	public void createGroups(ILibrary lib, IQuery query,
			IGroupContainer container) {
		if (logger.isDebugEnabled()) {
			logger.debug("createGroups");
		}
		Vector<String> names = new Vector<String>();
		Vector<IQuery> queries = new Vector<IQuery>();

		List<Object> dates = lib.getDistinctMeta(query, 2,
				null, true);
		// A null year list returns before setGroups, so this call leaves the container untouched.
		if (dates == null)
			return;
		for (int i = 0; i < dates.size(); i++) {
			Object date = dates.get(i);
			if (date instanceof NullValue)
				date = null;

			List<Object> months = getMonths(lib, query, date);
			for (int j = 0; j < months.size(); j++) {
				Object month = months.get(j);
				if (month instanceof NullValue)
					month = null;

				List<Object> headlines = getHeadlines(lib, query, date, month);
				for (int k = 0; k < headlines.size(); k++) {
					String dateStr = null;
					if (date != null)
						dateStr = String.valueOf(date);
					String monthStr = null;
					if (month != null)
						monthStr = String.valueOf(months.get(j));

					String headline = null;
					if (!(headlines.get(k) instanceof NullValue))
						headline = (String) headlines.get(k);
					// Missing and empty headlines are shown as untitled, while the query filters
					// on null for a NullValue entry and on the raw value otherwise.
					if (StringUtils.isEmpty(headline))
						headline = "untitled";

					// Year 2010, month 3 and headline Party give 2010-3 Party; no year gives
					// Undated Party.
					if (dateStr == null)
						names.add("Undated " + headline);
					else
						names.add(dateStr + "-" + monthStr + " " + headline);
					// The incoming query is wrapped first by the key-42 filter, then by key 2,
					// then by key 6.
					queries
							.add(queryAddEquals(
									queryAddEquals(queryAddEquals(query,
											42, headlines
													.get(k) instanceof NullValue ? null
													: headlines.get(k)),
											2, dateStr),
									6, monthStr));
				}
			}
		}

		container.setGroups(names, queries);
		if (logger.isDebugEnabled()) {
			logger.debug("createGroups done");
		}
	}

	private List getHeadlines(ILibrary lib, IQuery query, Object date,
			Object month) {
		return lib.getDistinctMeta(queryAddEquals(queryAddEquals(query,
				2, date), 6, month),
				42, null, true);
	}

	private List<Object> getMonths(ILibrary lib, IQuery query, Object date) {
		return lib.getDistinctMeta(queryAddEquals(query,
				2, date), 6, null, true);
	}

	private IQuery queryAddEquals(IQuery query, int key, Object value) {
		// year and month are compared as integers
		if ((key == 2 || key == 6)
				&& value instanceof String)
			value = Integer.valueOf((String) value);
		return QueryUtils.andQueries(new EqualsQuery(key, value, true), query);
	}
}
