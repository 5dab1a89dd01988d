package org.midatra.libraries;

import java.util.Map;

/**
 * A library saved with the library tree and restored at the next start.
 */
public interface IPersistantLibrary extends ILibrary {

	public Map<String, String> saveMemento();

	public void loadMemento(Map<String, String> memento);
}
