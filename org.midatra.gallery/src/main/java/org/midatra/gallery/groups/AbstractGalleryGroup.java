package org.midatra.gallery.groups;

import org.midatra.libraries.ILibrary;
import org.midatra.libraries.query.IQuery;

/**
 * Results go to the container through setGroups, not through a return value.
 */
public abstract class AbstractGalleryGroup {

	/**
	 * creates the groups depending on the query submitted
	 *
	 * @param container
	 */
	public abstract void createGroups(ILibrary lib, IQuery query, IGroupContainer container);

}
