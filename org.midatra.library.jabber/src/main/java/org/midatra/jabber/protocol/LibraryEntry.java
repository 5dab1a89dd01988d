package org.midatra.jabber.protocol;

import java.util.List;

/**
 * A library a friend shares, with the shared libraries under it (null when there is none).
 */
public class LibraryEntry {

	private String id;
	private String label;
	private String type;
	private List<LibraryEntry> libraries;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<LibraryEntry> getLibraries() {
		return libraries;
	}

	public void setLibraries(List<LibraryEntry> libraries) {
		this.libraries = libraries;
	}
}
