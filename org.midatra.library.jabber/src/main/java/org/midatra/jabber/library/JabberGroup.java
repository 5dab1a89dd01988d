/*
 * A tree node for a contact group: its id is PREFIX plus the group name, it shows that name with a
 * group icon, and it cannot be selected.
 */
package org.midatra.jabber.library;

import org.midatra.gui.images.SharedUIImages;
import org.midatra.libraries.ILibraryGroup;
import org.midatra.libraries.tree.AbstractTreeItem;
import org.midatra.libraries.tree.ITreeItem;

public class JabberGroup extends AbstractTreeItem implements ILibraryGroup {
	public static String PREFIX = "groupuser=";

	public JabberGroup(ITreeItem parent, String name) {
		super(parent);
		image = SharedUIImages.getInstance().group_16;
		treeId = PREFIX + name;
		label = name;
		selectable = false;
	}
}
