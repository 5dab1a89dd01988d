package org.midatra.libraries;

/**
 * Told when a library changes its state (available, started, renamed...).
 */
public interface ILibraryStateListener {

	public void stateChanged(ILibrary library);
}
