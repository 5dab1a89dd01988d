/*
 * Supplies localized sharing-UI strings as static fields, which are filled once when the class
 * loads; the service lifecycle methods do nothing.
 */
package org.midatra.sharing.ui.messages;

import org.eclipse.osgi.util.NLS;
import org.midatra.services.IService;

public class MessageService implements IService {
	public void init() throws Exception {
	}

	public void shutdown() throws Exception {
	}

	static String bundleName = "org.midatra.sharing.ui.messages.messages";

	public static String		acl;
	public static String		sharing_no;
	public static String		sharing_all;
	public static String		sharing_acl;
	public static String		share;
	public static String		library_not_shareable_title;
	public static String		ok;
	public static String		library_not_shareable;
	public static String		share_library;
	public static String		share_media;

    static {
        // NLS sets each public static String field from the bundle key with the same name, so
        // renaming a field means renaming its key too.
        NLS.initializeMessages(bundleName, MessageService.class);
    }
}
