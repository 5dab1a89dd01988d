/*
 * Holds the plugin's localized texts: the static block has NLS fill each public static String
 * field from the properties bundle named by bundleName, matching field names to keys.
 */
package org.midatra.libraries.google;

import org.eclipse.osgi.util.NLS;

public class Messages {
	/**
	 * NLS resolves this base name against the class's bundle at class initialization.
	 */
	static String bundleName = "org.midatra.libraries.google.messages"; //$NON-NLS-1$
	public static String album_url;
	public static String wizard_title;
	public static String wizard_description;
	public static String url_explain;
	public static String credentials;
	public static String password_explain;
	public static String login;
	public static String password;
	public static String url_not_valid;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(bundleName, Messages.class);
	}

}
