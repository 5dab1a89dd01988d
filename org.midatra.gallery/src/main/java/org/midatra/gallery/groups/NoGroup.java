/*
 * Produces exactly one group, labeled with the library's label and selected by the incoming query
 * unchanged.
 */
package org.midatra.gallery.groups;

import java.util.Vector;

import org.midatra.libraries.ILibrary;
import org.midatra.libraries.query.IQuery;

public class NoGroup extends AbstractGalleryGroup {

	@Override
	public void createGroups(ILibrary lib, IQuery query,
			IGroupContainer container) {
		Vector<String> names = new Vector<String>();
		Vector<IQuery> queries = new Vector<IQuery>();
		names.add(lib.getLabel());
		queries.add(query);
	
		container.setGroups(names, queries);
	}

}
