/*
 * A tree node with the constant id PREFIX, the Jabber icon and the localized network label, placed
 * under the given parent.
 */
package org.midatra.jabber.library;

import org.midatra.gui.images.SharedUIImages;
import org.midatra.libraries.tree.AbstractTreeItem;
import org.midatra.libraries.tree.ITreeItem;
import org.midatra.services.impl.messages.MessageService;

public class JabberRoot extends AbstractTreeItem {
	
	public static String PREFIX = "jabberroot";

	public JabberRoot(ITreeItem parent) {
		super(parent);
		image = SharedUIImages.getInstance().jabber_16;
		treeId = PREFIX;
		label = MessageService.jabber_network;
		
	}
	
}
