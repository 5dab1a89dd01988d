package org.midatra.utils;

import java.util.ArrayList;
import java.util.List;

import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;

/**
 * Helpers for lists of media.
 */
public class MediaUtils {

	public static List<IMedia> createList(IMedia media) {
		List<IMedia> list = new ArrayList<IMedia>();
		list.add(media);
		return list;
	}

	public static IMedia getFirstOrNull(List<IMedia> media) {
		if (media == null || media.isEmpty())
			return null;
		return media.get(0);
	}

	/**
	 * Media no longer found in the library are left out.
	 */
	public static List<IMedia> getMediaFromId(ILibrary library, List<String> ids) {
		List<IMedia> list = new ArrayList<IMedia>();
		for (String id : ids) {
			IMedia media = library.getMedia(id);
			if (media != null)
				list.add(media);
		}
		return list;
	}
}
