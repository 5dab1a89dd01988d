/*
 * Callback that ContextService invokes after a page's thumbnail size is set.
 */
package org.midatra.services.impl.context;

import org.eclipse.ui.IWorkbenchPage;

public interface ISizeListener {

	public void sizeChanged(IWorkbenchPage concernedPage);
}
