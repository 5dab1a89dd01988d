package org.midatra.libraries;

import java.util.List;

/**
 * A library whose media are on another machine, kept here as a copy.
 */
public interface IRemoteLibrary extends ILibrary {

	/**
	 * Replaces the copy with the media of the list.
	 */
	public void updateLibrary(List<IMedia> media);

	public void removeMedia(int filter);
}
