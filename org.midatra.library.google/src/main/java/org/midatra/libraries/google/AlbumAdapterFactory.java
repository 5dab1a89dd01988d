/*
 * Adapts a GoogleAlbumLibrary to IAlbum by wrapping it in a new GoogleAlbum on every request; any
 * adapter type other than IAlbum yields null.
 */
package org.midatra.libraries.google;

import org.eclipse.core.runtime.IAdapterFactory;
import org.midatra.libraries.IAlbum;

public class AlbumAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IAlbum.class) {
			GoogleAlbumLibrary albumLibrary = (GoogleAlbumLibrary)  adaptableObject;
			return new GoogleAlbum(albumLibrary);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Class[] getAdapterList() {
		return new Class[] {IAlbum.class};
	}


}
