/*
 * Creates full-screen viewers from the org.midatra.viewers.fullscreen extension point. Both
 * methods scan the registered elements for one whose id matches, either the user's
 * viewer.fullscreen setting or a given id, and instantiate its className class. Otherwise they
 * fall back to the first registered element. They return null when no extension is registered or
 * the fallback cannot be instantiated.
 */
package org.midatra.gui.viewers;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.midatra.settings.UserSettings;

public class ViewerFactory {
	private static Logger logger = Logger.getLogger(ViewerFactory.class);
	public static IViewer getDefaultViewer() {
		String viewerId = UserSettings.getInstance().getProperty("viewer.fullscreen");
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.midatra.viewers.fullscreen");
		if (elements.length == 0) {
			return null;
		}
		IViewer viewer = null;
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement element = elements[i];
			// A null or unmatched setting matches nothing here, so control falls through to the
			// fallback; a match whose creation throws is logged and the scan goes on.
			if (element.getAttribute("id").equals(viewerId)) {
				try {
					viewer = (IViewer)element.createExecutableExtension("className");
					break;
				} catch (CoreException e) {
					logger.error(e,e);
				}
			}
		}
		if (viewer != null) {
			return viewer;
		}
		else {
			try {
				// With ids "a" and "b" registered and the setting "c", the viewer of "a" is
				// created.
				viewer =  (IViewer)elements[0].createExecutableExtension("className");
			} catch (CoreException e) {
				logger.error(e,e);
			}			
			return viewer;
		}
	}
	public static IViewer getViewer(String viewerId) {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.midatra.viewers.fullscreen");
		if (elements.length == 0) {
			return null;
		}
		IViewer viewer = null;
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement element = elements[i];
			if (element.getAttribute("id").equals(viewerId)) {
				try {
					viewer = (IViewer)element.createExecutableExtension("className");
					break;
				} catch (CoreException e) {
					logger.error(e,e);
				}
			}
		}
		if (viewer != null) {
			return viewer;
		}
		else {
			try {
				viewer =  (IViewer)elements[0].createExecutableExtension("className");
			} catch (CoreException e) {
				logger.error(e,e);
			}			
			return viewer;
		}
	}
}
