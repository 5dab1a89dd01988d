/*
 * Builds one gallery group per headline (key 42) within each year and month, taking year and month
 * from the Date values of key 1 rather than from keys 2 and 6. Runs of key-1 values in the same
 * year and month collapse into one key-42 lookup, filtered on keys 2 and 6. Names and queries are
 * appended in pairs for the container.
 */
package org.midatra.gallery.groups;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.common.NullValue;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.utils.QueryUtils;

public class EventByMonthGroup2 extends AbstractGalleryGroup {

	protected static Logger logger = Logger.getLogger(EventByMonthGroup2.class);

	/**
	 * Tests equality only: it returns 0 for the same reference (both null included) or equal
	 * values, and 1 otherwise, never a negative.
	 */
	private int compareInteger(Integer i1, Integer i2) {
		if (i1 == i2) return 0;
		return i1 != null && i1.equals(i2) ? 0 : 1; 
	}
	
	@Override
	public void createGroups(ILibrary lib, IQuery query,
			IGroupContainer container) {
		if (logger.isDebugEnabled()) {
			logger.debug("createGroups");
		}
		Vector<String> names = new Vector<String>();
		Vector<IQuery> queries = new Vector<IQuery>();

		// The -1 start keeps the first key-1 value from counting as a repeat, because a Calendar
		// year or month plus one is never -1 and null never equals it.
		Integer prevYear = -1;
		Integer prevMonth = -1;
		
		List<Object> dates = lib.getDistinctMeta(query, 1,
				null, true);
		if (dates == null)
			return;
		for (int i = 0; i < dates.size(); i++) {
			Object date = dates.get(i);
			if (date instanceof NullValue)
				date = null;
			
			Integer year = null;
			Integer month = null;
			if (date instanceof Date) {
				Calendar cal = Calendar.getInstance();
				cal.setTime((Date) date);
				// Calendar.MONTH counts from zero, so a March date gives 2 and becomes 3; the
				// default time zone decides the split.
				month = cal.get(Calendar.MONTH) + 1;
				year = cal.get(Calendar.YEAR); 
			}
				
			// Only consecutive repeats are skipped: 2010-03-01, 2010-03-15, 2010-04-02 give
			// lookups for 2010-3 and 2010-4, and a run of non-Date values gives one lookup with
			// null year and month.
			if (compareInteger(prevYear, year) == 0 && compareInteger(prevMonth, month) == 0) continue;
			prevYear = year;
			prevMonth = month;

			List<Object> headlines = getHeadlines(lib, query, year, month);
			for (int k = 0; k < headlines.size(); k++) {
				String dateStr = null;
				if (year != null)
					dateStr = String.valueOf(year);
				String monthStr = null;
				if (month != null)
					monthStr = String.valueOf(month);

				String headline = null;
				if (!(headlines.get(k) instanceof NullValue))
					headline = (String) headlines.get(k);
				if (StringUtils.isEmpty(headline))
					headline = MessageService.untitled;

				if (dateStr == null)
					names.add(MessageService.undated + " " + headline);
				else
					names.add(dateStr + "-" + monthStr + " " + headline);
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

	private IQuery queryAddEquals(IQuery query, int key, Object value) {
		// year and month are compared as integers
		if ((key == 2 || key == 6)
				&& value instanceof String)
			value = Integer.valueOf((String) value);
		return QueryUtils.andQueries(new EqualsQuery(key, value, true), query);
	}
}
