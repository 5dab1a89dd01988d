/*
 * Builds one gallery group per distinct key-42 value among the items matching a query, each
 * group's query adding an equality filter on that value to the incoming query.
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
import org.midatra.services.impl.messages.MessageService;
import org.midatra.utils.QueryUtils;

public class HeadlineGroup extends AbstractGalleryGroup {

	protected static Logger logger = Logger.getLogger(HeadlineGroup.class);
	
	@Override
	public void createGroups(ILibrary lib, IQuery query,
			IGroupContainer container) {
		if (logger.isDebugEnabled()) {
			logger.debug("createGroups");
		}
		Vector<String> names = new Vector<String>();
		Vector<IQuery> queries = new Vector<IQuery>();

		List<Object> headlines = lib.getDistinctMeta(query, 42, null, true); 
		for (int k = 0; k < headlines.size(); k++) {
			String headline = null;
			if (!(headlines.get(k) instanceof NullValue))
				headline = (String) headlines.get(k);
			// Null, NullValue and empty values all get the shared untitled label, but only
			// NullValue is filtered as null, so an empty string is filtered as itself.
			if (StringUtils.isEmpty(headline))
				headline = MessageService.untitled;
			names.add(headline);
			queries.add(queryAddEquals(query, 42, headlines.get(k) instanceof NullValue ? null : headlines.get(k)));
		}

		container.setGroups(names, queries);
		if (logger.isDebugEnabled()) {
			logger.debug("createGroups done");
		}
	}

	/**
	 * Unlike the date groupings, no string-to-integer conversion happens here.
	 */
	private IQuery queryAddEquals(IQuery query, int key, Object value) {
		return QueryUtils.andQueries(new EqualsQuery(key, value, true), query);
	}
}
