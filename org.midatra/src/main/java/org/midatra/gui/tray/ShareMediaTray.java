/*
 * Puts an icon in the system tray whose click toggles the given shell between hidden and shown. If
 * the platform has no system tray, no item is created and dispose does nothing.
 */
package org.midatra.gui.tray;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.midatra.gui.images.SharedUIImages;

public class ShareMediaTray {
	Tray tray = null;
	Shell shell;

	public ShareMediaTray(final Shell shell) {
		this.shell = shell;
		tray = Display.getDefault().getSystemTray();
		if (tray != null) {
			TrayItem item = new TrayItem(tray, SWT.NONE);
			item.setToolTipText("Share Media");
			item.setImage(SharedUIImages.getInstance().shareMediaLogo16);
			item.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// Each click flips the current visibility; setActive runs only on the show
					// branch, so hiding never raises the window.
					boolean show = !ShareMediaTray.this.shell.isVisible();
					ShareMediaTray.this.shell.setVisible(show);
					if (show) ShareMediaTray.this.shell.setActive();
				}

			});
		}
	}
	
	public void dispose() {
		if (tray != null && !tray.isDisposed()) tray.dispose();
	}
	
}
