/*
 * Disconnects the shared Jabber service only when it reports itself both connected and
 * authenticated. In any other state the command does nothing and returns null.
 */
package org.midatra.gui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.midatra.jabber.service.JabberService;

/**
 * Toolbar action that disconnects from Jabber server.
 */
public class JabberDisconnectAction extends AbstractHandler
{

	/**
	 * Disconnects from Jabber server.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		JabberService service = JabberService.getInstance();

		if (service.isConnected() && service.isAuthenticated())
		{
			service.disconnect();
		}

		return null;
	}
}
