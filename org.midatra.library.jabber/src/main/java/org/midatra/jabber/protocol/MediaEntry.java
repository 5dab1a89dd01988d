package org.midatra.jabber.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * A media of a friend's library: its id and its metadata by name (see ProtocolUtils).
 */
public class MediaEntry {

	private String id;
	private HashMap<String, Object> attributes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, Object> attributes) {
		this.attributes = attributes;
	}
}
