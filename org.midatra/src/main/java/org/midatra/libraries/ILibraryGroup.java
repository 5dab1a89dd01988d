package org.midatra.libraries;

import org.midatra.libraries.tree.ITreeItem;

/**
 * A tree node grouping libraries.
 */
public interface ILibraryGroup extends ITreeItem {
}
