package org.midatra.services.impl.context;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Interface for class wanting to be notified of the context changes
 * 
 */
public interface IContextListener {
	
	/**
	 * Called after the grouping, sort, libraries or query of the given page change.
	 */
	public void contextChanged(IWorkbenchPage page);

}
