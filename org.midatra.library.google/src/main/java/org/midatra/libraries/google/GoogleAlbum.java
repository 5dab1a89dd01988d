/*
 * Read-only IAlbum view over a GoogleAlbumLibrary: the title and description are read from the
 * library's fields on each call, while the creation date, event date and title media are always
 * null.
 */
package org.midatra.libraries.google;

import java.util.Date;

import org.midatra.libraries.IAlbum;
import org.midatra.libraries.IMedia;

public class GoogleAlbum implements IAlbum {
	GoogleAlbumLibrary library = null;

	public GoogleAlbum(GoogleAlbumLibrary library) { super(); this.library = library; }

	public Date getCreationDate() { return null; }

	public String getDescription() { return library.albumDescription; }

	public Date getEventDate() { return null; }

	public String getTitle() { return library.albumTitle; }

	public IMedia getTitleMedia() { return null; }

}
