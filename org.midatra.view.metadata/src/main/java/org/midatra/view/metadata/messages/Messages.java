/*
 * Holds the localized label strings for the metadata sections. The static block has NLS fill each
 * public static field from the bundle entry with the same name when the class loads.
 */
package org.midatra.view.metadata.messages;

import org.eclipse.osgi.util.NLS;

public class Messages {
	
	static String bundleName = "org.midatra.view.metadata.messages.messages";
	static {
		NLS.initializeMessages( bundleName, Messages.class );
	}
	
	public static String file;
	public static String library;
	public static String files_selected;
	public static String added_on;
	public static String available;
	public static String not_available;
	public static String remote;
	public static String local;
	public static String read_only;
	public static String item_count;
}
