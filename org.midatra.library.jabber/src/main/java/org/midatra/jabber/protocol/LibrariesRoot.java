package org.midatra.jabber.protocol;

import java.util.List;

/**
 * The answer to "which libraries do you share with me": the shared libraries at the top of the
 * friend's tree, null when the tree is empty.
 */
public class LibrariesRoot {

	private List<LibraryEntry> libraries;

	public List<LibraryEntry> getLibraries() {
		return libraries;
	}

	public void setLibraries(List<LibraryEntry> libraries) {
		this.libraries = libraries;
	}
}
