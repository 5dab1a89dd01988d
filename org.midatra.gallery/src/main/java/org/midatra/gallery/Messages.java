/*
 * Eclipse NLS fills the public static string fields from the messages resource bundle when the
 * class loads.
 */
package org.midatra.gallery;

import org.eclipse.osgi.util.NLS;

public class Messages {

	static String bundleName = "org.midatra.gallery.messages";

	public static String loading_media;

	static {
		// initialize resource bundle
		NLS.initializeMessages(bundleName, Messages.class);
	}
	
}
