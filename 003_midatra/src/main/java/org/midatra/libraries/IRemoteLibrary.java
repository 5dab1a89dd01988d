package org.midatra.libraries;

/**
 * A library whose media are on another machine.
 */
public interface IRemoteLibrary extends ILibrary {
}
