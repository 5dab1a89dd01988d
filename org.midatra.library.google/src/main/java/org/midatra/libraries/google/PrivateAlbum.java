package org.midatra.libraries.google;

/**
 * An album that the user feed does not list, known by its id and the key of its link.
 */
public class PrivateAlbum {

	private String id;

	private String key;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
