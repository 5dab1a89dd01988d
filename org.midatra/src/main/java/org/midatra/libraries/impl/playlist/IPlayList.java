/*
 * A library that can be pointed at another library through setLibrary.
 */
package org.midatra.libraries.impl.playlist;

import org.midatra.libraries.ILibrary;

public interface IPlayList extends ILibrary {

	public void setLibrary(ILibrary library);
	
}
