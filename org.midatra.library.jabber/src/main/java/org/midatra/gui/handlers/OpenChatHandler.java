/*
 * Opens a chat view for the first selected user and shows an error dialog if the view cannot be
 * created. The user's Jabber id is passed as the view's secondary id, so each contact gets a
 * separate view instance.
 */
package org.midatra.gui.handlers;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.midatra.jabber.library.JabberUser;
import org.midatra.utils.PlatformUtils;

/**
 * Opens chat with selected friend by command: org.midatra.jabber.chat
 * 
 */
public class OpenChatHandler extends AbstractHandler
{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		String id = "org.midatra.jabber.chat";
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		List<JabberUser> selectedLibraries = PlatformUtils.getSelectedLibraries(event);

		if (window != null && id != null)
		{
			try
			{
				JabberUser remoteUser = selectedLibraries.get(0);
				// VIEW_ACTIVATE brings the view to the front and gives it focus. An existing
				// instance with the same secondary id is reused rather than duplicated.
				window.getActivePage().showView(id, remoteUser.getJabberId(), IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e)
			{
				MessageDialog.openError(window.getShell(), "Error", "Error opening view:" + e.getMessage());
			}
		}

		return null;
	}
}
