package org.midatra.libraries;

/**
 * Told when a media changes.
 */
public interface IMediaChangeListener {

	public void mediaChanged(IMedia media);
}
