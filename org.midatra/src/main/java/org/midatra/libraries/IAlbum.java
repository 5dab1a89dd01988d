package org.midatra.libraries;

import java.util.Date;

/**
 * An album: a library with a title and a description.
 */
public interface IAlbum {

	public Date getCreationDate();

	public String getDescription();

	public Date getEventDate();

	public String getTitle();

	public IMedia getTitleMedia();
}
