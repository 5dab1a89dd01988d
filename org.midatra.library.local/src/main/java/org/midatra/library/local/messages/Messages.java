/*
 * Exposes localized user-interface strings as public static fields, which Eclipse NLS fills from a
 * properties bundle when the class loads. The empty init and shutdown let it be registered as a
 * service with no lifecycle work.
 */
package org.midatra.library.local.messages;

import org.eclipse.osgi.util.NLS;
import org.midatra.services.IService;

public class Messages implements IService {
	static String bundleName = "org.midatra.library.local.messages.messages"; //$NON-NLS-1$
	
	public static String adding_files;
	public static String importing_media;
	public static String organizing_media;
	
	public static String saving_files;
	public static String copy_to_library;

	public static String wizard_move_to_library;
	public static String wizard_copy_to_library;
	public static String wizard_link_to_location;
    public static String wizard_local_files;
    public static String wizard_select_directory_message;
    public static String wizard_select_directory_title;
	
	static {
		// Runs once at class load and fills each public static field from the bundle key of the
		// same name.
		NLS.initializeMessages(bundleName, Messages.class);
	}
	
	public void init() throws Exception {
	}

	public void shutdown() throws Exception {
	}
}
