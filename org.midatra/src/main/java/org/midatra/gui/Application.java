/*
 * Runs the program as an Eclipse application: the core starts before the workbench and shuts down
 * after the workbench closes, and stop asks a running workbench to close.
 */
package org.midatra.gui;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.midatra.core.ShareMedia;

/**
 * The application org.midatra.application: starts Share Media and runs the workbench.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		ShareMedia.getInstance().startup();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// A workbench restart maps to EXIT_RESTART and any other code to EXIT_OK; the finally
			// block shuts the core down and disposes the display even if the workbench throws.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			ShareMedia.getInstance().shutdown();
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				// Checked inside the runnable, as the display may be disposed by the time it runs
				// on the UI thread.
				if (!display.isDisposed())
					PlatformUI.getWorkbench().close();
			}
		});
	}
}
