package org.midatra.libraries.flickr;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the Flickr library wizard. NLS fills each field from the bundle key of the same name.
 */
public class Messages {

	static String bundleName = "org.midatra.libraries.flickr.messages";

	public static String wizard_title;
	public static String auth_group_title;
	public static String requires_label_one;
	public static String requires_lables_two;
	public static String explain_label_one;
	public static String explain_label_two;
	public static String authorise_button;
	public static String complete_authorisation;
	public static String status_bad;
	public static String status_good;
	public static String library_text;
	public static String library_name;
	public static String search;
	public static String user_name;

	static {
		NLS.initializeMessages(bundleName, Messages.class);
	}
}
