package org.midatra.jabber.service;

/**
 * Receives every change of connection or authentication state.
 */
public interface IConnectionListener {
	/**
	 * @param isConnectionAlive
	 *            - socket connection is set up and working
	 * @param isAuthenticated
	 *            - user is authenticated to service provider
	 */
	public void connectionStatusChanged(boolean isConnectionAlive,
			boolean isAuthenticated);
}
