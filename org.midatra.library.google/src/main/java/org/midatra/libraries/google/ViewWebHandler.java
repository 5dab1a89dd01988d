/*
 * Command handler that opens the Picasa Web view by its view id in the active workbench page. A
 * failure to create the view is logged, and null is returned as the command result.
 */
package org.midatra.libraries.google;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ViewWebHandler extends AbstractHandler {

	Logger logger = Logger.getLogger(ViewWebHandler.class);
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The checked variant throws ExecutionException when no window is active.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		if (window!=null) {
			try {
				window.getActivePage().showView("org.midatra.google.picasaweb");
			} catch (PartInitException e) {
				logger.error(e,e);
			}
		}
		return null;
	}

}
