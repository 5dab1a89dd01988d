/*
 * Handles a workbench command by running the platform's built-in quit action for the active
 * window.
 */
package org.midatra.commands.quit;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.handlers.HandlerUtil;

public class QuitHandler extends AbstractHandler {
	Logger logger = Logger.getLogger(QuitHandler.class);
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IWorkbenchAction wa = ActionFactory.QUIT.create(window);
		wa.run();
		// Each call creates its own action instance, so it is disposed here once run has returned.
		wa.dispose();
		return null;
	}

}
