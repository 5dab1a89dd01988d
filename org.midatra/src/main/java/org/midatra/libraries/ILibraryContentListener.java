package org.midatra.libraries;

/**
 * Told when the media of a library change.
 */
public interface ILibraryContentListener {

	public void contentChanged(ILibrary library);
}
