/*
 * Receives group labels and the queries that select each group, paired by index.
 */
package org.midatra.gallery.groups;

import java.util.List;

import org.midatra.libraries.query.IQuery;

public interface IGroupContainer {

	void setGroups(List<String> vecGroupNames, List<IQuery> vecGroupQueries);

}
