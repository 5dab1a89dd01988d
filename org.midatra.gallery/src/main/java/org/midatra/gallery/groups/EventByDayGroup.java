/*
 * Builds one gallery group per headline (key 42) within every year, month and day present among
 * the items matching a query. It walks the levels top down and issues a fresh library lookup at
 * each one, filtered on the values chosen above, so the number of lookups grows with the number of
 * distinct years, months and days. Each name and its query are appended together, so the container
 * gets two lists matched by index.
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

public class EventByDayGroup extends AbstractGalleryGroup {

	protected static Logger logger = Logger.getLogger(EventByDayGroup.class);
	
	@Override
	public void createGroups(ILibrary lib, IQuery query,
			IGroupContainer container) {
		if (logger.isDebugEnabled()) {
			logger.debug("createGroups");
		}
		Vector<String> names = new Vector<String>();
		Vector<IQuery> queries = new Vector<IQuery>();

		List<Object> dates = lib.getDistinctMeta(query, 2, null, true);
		// A null year list ends the call before setGroups, so the container is not updated.
		if (dates == null) return;
		for (int i = 0; i < dates.size(); i++) {
			Object date = dates.get(i);
			// NullValue entries become plain null here, so the label and filter code below sees
			// one form of a missing value.
			if (date instanceof NullValue)
				date = null;

			List<Object> months = getMonths(lib, query, date);
			for (int j = 0; j < months.size(); j++) {
				Object month = months.get(j);
				if (month instanceof NullValue)
					month = null;

				List<Object> days = getDays(lib, query, date, month);
				// One group per headline within each year, month and day (key 7).
				for (int d = 0; d < days.size(); d++) {
					Object day = days.get(d);
					if (day instanceof NullValue)
						day = null;
	
					List<Object> headlines = getHeadlines(lib, query, date, month, day); 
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
						// Null, NullValue and empty headlines are all labeled untitled, but the
						// filter still uses null only for NullValue and the raw value otherwise.
						if (StringUtils.isEmpty(headline))
							headline = "untitled";
						
			
						// Year 2010, month 3, day 14 and headline Party give 2010-3-14 Party; with
						// no year the name is Undated Party.
						if (dateStr == null)
							names.add("Undated " + headline);
						else
							names.add(dateStr + "-" + monthStr + "-" + day + " " + headline);
						// The key 42 filter goes innermost, then key 2, then key 6, then key 7, each
						// wrapped around the incoming query.
						queries.add(queryAddEquals(queryAddEquals(queryAddEquals(queryAddEquals(query, 42, headlines.get(k) instanceof NullValue ? null : headlines.get(k)), 2, dateStr),
								6, monthStr), 7, day));
					}
				}
			}
		}

		container.setGroups(names, queries);
		if (logger.isDebugEnabled()) {
			logger.debug("createGroups done");
		}
	}

	/**
	 * Year and month arrive here as the library's own objects, not strings, so queryAddEquals
	 * passes them through unchanged.
	 */
	private List  getHeadlines(ILibrary lib, IQuery query, Object date, Object month, Object day) {
		return lib.getDistinctMeta(queryAddEquals(queryAddEquals(queryAddEquals(query, 2, date), 6, month), 7,day),
				42, null, true);		
	}

	private List getDays(ILibrary lib, IQuery query, Object date, Object month) {
		return lib.getDistinctMeta(queryAddEquals(queryAddEquals(query, 2, date), 6, month),
				7, null, true);
	}

	private List<Object> getMonths(ILibrary lib, IQuery query, Object date) {
		return lib.getDistinctMeta(queryAddEquals(query, 2, date), 6,
				null, true);
	}

	private IQuery queryAddEquals(IQuery query, int key, Object value) {
		// year and month are compared as integers
		if ((key == 2 || key == 6) && value instanceof String)
			value = Integer.valueOf((String)value);
		return QueryUtils.andQueries(new EqualsQuery(key, value, true), query);
	}
}
