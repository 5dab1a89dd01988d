package org.midatra.libraries;

/**
 * A media whose data can be read as a stream.
 */
public interface IStreamable {
}
