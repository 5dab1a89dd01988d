package org.midatra.utils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers for windows.
 */
public class WindowUtils {

	/**
	 * Centres the window on its parent, or on the screen without a parent.
	 */
	public static void center(Window window) {
		Shell shell = window.getShell();
		Rectangle area = shell.getParent() != null ? shell.getParent().getBounds() : shell.getDisplay()
				.getPrimaryMonitor().getBounds();
		Rectangle bounds = shell.getBounds();
		shell.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
	}
}
