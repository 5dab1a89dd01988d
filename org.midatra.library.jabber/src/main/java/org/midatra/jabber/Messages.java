/*
 * Holds the plug-in's translated strings, which are filled in when the class loads from the
 * message bundle named by bundleName.
 */
package org.midatra.jabber;

import org.eclipse.osgi.util.NLS;

public class Messages {
	static String bundleName = "org.midatra.jabber.messages";

	/**
	 * NLS matches each public static field by name to a key in the bundle, so renaming a field
	 * means renaming the same key.
	 */
	public static String jabber_account_wizard_title;
	public static String jabber_account_wizard_description;
	public static String add_user_title;
	public static String add_user_description;
	public static String id_mandatory;
	public static String invalid_id;
	public static String dialog_authorize_user;
	public static String jabber_question_authorise;
	public static String add_contact_dialog;
	public static String jabber_question_add;
	public static String chat;
	public static String me;

	// account wizard
	public static String login;
	public static String create_account;
	public static String create_account_description;

	static {
		// Will set static fields of the Messages class.
		NLS.initializeMessages(bundleName, Messages.class);
	}
}
