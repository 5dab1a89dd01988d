/*
 * Opens a view in the active page of the active window, taking the view id from a command
 * parameter, and reports a failure to create the view in an error dialog.
 */
package org.midatra.commands.view.open;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenViewHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String viewid = event.getParameter("org.midatra.commands.view.id");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window or no id parameter, the command does nothing and returns null.
		if (window != null && viewid != null) {
			try
			{
				window.getActivePage().showView(viewid);
			}catch (PartInitException ex)
			{
				MessageDialog.openError(window.getShell(), "Error", "Error opening view:" + ex.getMessage());
			}
		}
		return null;
	}
}
