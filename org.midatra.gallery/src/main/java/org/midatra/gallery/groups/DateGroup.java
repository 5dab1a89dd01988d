/*
 * Builds one gallery group per year-and-month pair among the items matching a query. Each key-2
 * value the library returns for the query leads to a second lookup of key-6 values filtered on
 * that year. For each pair a name and a query are appended at the same index, and both lists go to
 * the container at the end. Each query narrows the incoming one by equality on both keys.
 */
package org.midatra.gallery.groups;

import java.util.List;
import java.util.Vector;

import org.midatra.libraries.ILibrary;
import org.midatra.libraries.common.NullValue;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.utils.QueryUtils;

public class DateGroup extends AbstractGalleryGroup {

	@Override
	public void createGroups(ILibrary lib, IQuery query,
			IGroupContainer container) {
		Vector<String> names = new Vector<String>();
		Vector<IQuery> queries = new Vector<IQuery>();

		List<Object> dates = lib.getDistinctMeta(query, 2,
				null, true);
		for (int i = 0; i < dates.size(); i++) {
			Object date = dates.get(i);
			if (date instanceof NullValue)
				date = null;

			List<Object> months = getMonths(lib, query, date);
			for (int j = 0; j < months.size(); j++) {
				Object month = months.get(j);
				if (month instanceof NullValue)
					month = null;

				String dateStr = null;
				if (date != null)
					dateStr = String.valueOf(date);
				String monthStr = null;
				if (month != null)
					monthStr = String.valueOf(months.get(j));

				// A missing year gives the shared undated label whatever the month; otherwise year
				// 2010 and month 3 give the name 2010-3.
				if (dateStr == null)
					names.add(MessageService.undated);
				else
					names.add(dateStr + "-" + monthStr);
				// The label strings are reused as filter values, and queryAddEquals turns the
				// string 2010 back into the Integer 2010.
				queries.add(queryAddEquals(queryAddEquals(query, 2, dateStr),
						6, monthStr));
			}
		}

		container.setGroups(names, queries);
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
