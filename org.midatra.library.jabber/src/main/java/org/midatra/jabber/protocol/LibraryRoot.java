package org.midatra.jabber.protocol;

import java.util.List;

/**
 * The answer to "what does this library hold": one entry per media.
 */
public class LibraryRoot {

	private List<MediaEntry> media;

	public List<MediaEntry> getMedia() {
		return media;
	}

	public void setMedia(List<MediaEntry> media) {
		this.media = media;
	}
}
