/*
 * Handles a workbench command by running the platform's built-in preferences action against the
 * active window, which opens the standard preferences dialog.
 */
package org.midatra.commands.preferences;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.handlers.HandlerUtil;

public class PreferencesHandler extends AbstractHandler {
	Logger logger = Logger.getLogger(PreferencesHandler.class);
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IWorkbenchAction wa = ActionFactory.PREFERENCES.create(window);
		wa.run();
		// The action is created anew on every call, so it is disposed as soon as run returns.
		wa.dispose();
		return null;
	}

}
