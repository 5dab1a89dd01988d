/*
 * Command handler that takes the command's groupId parameter and the page of the active workbench
 * site, and hands both to the shared ContextService to set that page's grouping.
 */
package org.midatra.gallery.commands;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.services.impl.context.ContextService;

public class SetGroupHandler extends AbstractHandler {
	
	Logger logger = Logger.getLogger(SetGroupHandler.class);
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String groupId = event.getParameter("groupId");
		IWorkbenchPage page = HandlerUtil.getActiveSite(event).getPage();
		ContextService.getInstance().setGrouping(page, groupId);
		// The command yields no result value, so null is returned.
		return null;
	}

}
