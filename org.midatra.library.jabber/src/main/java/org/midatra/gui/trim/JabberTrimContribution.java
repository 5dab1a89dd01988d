/*
 * Shows the Jabber connection state in the workbench trim as an icon and a word. The state is
 * online only when the service reports both connected and authenticated, and offline otherwise.
 * createControl builds the widgets and images, registers a listener with the service and sets the
 * initial state. dispose removes the listener and frees the images.
 */
package org.midatra.gui.trim;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.midatra.jabber.Activator;
import org.midatra.jabber.service.IConnectionListener;
import org.midatra.jabber.service.JabberService;

/**
 * Contribution to trim toolbar that shows us Jabber connection status.
 * 
 */
public class JabberTrimContribution extends WorkbenchWindowControlContribution
{
	Label label = null;
	Label text = null;
	Image online = null;
	Image offline = null;
	String onlineText = "Online";
	String offlineText = "Offline";
	/**
	 * Kept so that dispose can unregister the same listener instance that was added.
	 */
	IConnectionListener listener = null;

	/**
	 * Images are created in createControl and owned by this contribution, so they are released
	 * here, with the listener it gave the service.
	 */
	@Override
	public void dispose()
	{
		if (listener != null && JabberService.getInstance() != null)
			JabberService.getInstance().removeConnectionListener(listener);
		online.dispose();
		offline.dispose();
		super.dispose();
	}

	/**
	 * Creates widget on trim.
	 */
	@Override
	protected Control createControl(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		online = Activator.imageDescriptorFromPlugin("org.midatra.library.jabber", "icons/online.gif").createImage();
		offline = Activator.imageDescriptorFromPlugin("org.midatra.library.jabber", "icons/offline.gif").createImage();

		label = new Label(comp, SWT.NONE);
		text = new Label(comp, SWT.NONE);

		JabberService service = JabberService.getInstance();
		if (service != null)
		{
			service.addConnectionListener(listener = new IConnectionListener()
			{
				@Override
				public void connectionStatusChanged(final boolean connected, final boolean logged)
				{
					// Widgets may only be updated on the display thread, so the change is queued
					// there with asyncExec instead of being applied on the caller's thread.
					Display.getDefault().asyncExec(new Runnable()
					{
						public void run()
						{
							setConnectionImage(connected, logged);
						}
					});
				}

			});

			setConnectionImage(service.isConnected(), service.isAuthenticated());
		}

		return comp;
	}

	private void setConnectionImage(boolean isConnected, boolean isLogged)
	{
		// A queued update can run after the trim widgets are disposed, and setting an image or
		// text on a disposed widget throws, so such an update is dropped.
		if (label.isDisposed() || text.isDisposed())
		{
			return;
		}

		if (isConnected && isLogged)
		{
			label.setImage(online);
			text.setText(onlineText);
		} else
		{
			label.setImage(offline);
			text.setText(offlineText);
		}

	}
}
