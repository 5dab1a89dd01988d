package org.midatra.gui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.midatra.jabber.service.JabberConnectJob;
import org.midatra.jabber.service.JabberService;

/**
 * Toolbar action that connects to Jabber server.
 */
public class JabberConnectAction extends AbstractHandler
{

	/**
	 * Schedules {@link JabberConnectJob} when not connected yet.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		JabberService service = JabberService.getInstance();

		// Schedules a connect only when neither connected nor authenticated, so repeated clicks do
		// not start a second connect job.
		if (!service.isConnected() && !service.isAuthenticated())
		{
			// Runs as a background job so the UI thread is not blocked while connecting.
			new JabberConnectJob().schedule();
		}

		return null;
	}
}
