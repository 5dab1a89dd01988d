/*
 * Source of a query filter; ContextService finds its page through getViewSite.
 */
package org.midatra.services.impl.context;

import org.eclipse.ui.IViewSite;
import org.midatra.libraries.query.IQuery;

public interface IQueryProvider {

	public IViewSite getViewSite();

	public IQuery getCurrentQuery();

}
