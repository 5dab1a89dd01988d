package org.midatra.libraries;

/**
 * A media whose images are downloaded.
 */
public interface IRemoteMedia extends IMedia {

	public boolean isImageDownloaded(int definition);
}
