/*
 * Matches media against free-text search filters in memory. A media item passes a filter array
 * only when every filter term appears, ignoring case, in at least one of its searched texts. Those
 * texts are four string metadata fields, the file name part of its absolute path, and the text
 * form of its date field.
 */
package org.midatra.libraries.impl;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.common.AbstractLibrary;
import org.midatra.libraries.tree.ITreeItem;

public abstract class AbstractMemoryLibrary extends AbstractLibrary {

	public AbstractMemoryLibrary(ITreeItem treeItem) {
		super(treeItem);
	}

	/**
	 * Terms are ANDed: the loop returns false at the first term that matches nothing, and an empty
	 * array passes every media.
	 */
	protected boolean mediaContains(IMedia media, String[] searchFilter) {
		for (int i = 0; i < searchFilter.length; i++) {
			if (!mediaContains(media, searchFilter[i])) {
				return false;	
			}
		}
		return true;
	}
	
	protected boolean mediaContains(IMedia media, String filter) {
		if (containsCaseInsensitive(media.getMetaAsString(43), filter)
				|| containsCaseInsensitive(media.getMetaAsString(42), filter)
				|| containsCaseInsensitive(media.getMetaAsString(40), filter)
				|| containsCaseInsensitive(media.getMetaAsString(41), filter)
				|| containsCaseInsensitive(FilenameUtils.getName(media.getAbsolutePath()), filter)
				|| containsCaseInsensitive(media.getMetaAsDate(1) != null
						? media.getMetaAsDate(1).toString() : "", filter)) {
			return true;
		}
		return false;
	}

	/**
	 * A null part never matches. A null text contains nothing, because StringUtils.contains returns
	 * false for null.
	 */
	protected boolean containsCaseInsensitive(String text, String part) {
		if (part == null) {
			return false;
		}
		if (text != null) {
			text = text.toLowerCase();
		}
		return StringUtils.contains(text, part.toLowerCase());
	}
	
	
}
