/*
 * Creates a plain, initially empty playlist under the current library from a single name page. On
 * finish it builds a PlaylistLibrary bound to that library, starts its listeners and adds it to
 * the shared library tree.
 */
package org.midatra.libraries.impl.playlist;

import org.apache.log4j.Logger;
import org.midatra.core.ShareMedia;
import org.midatra.libraries.ILibrary;

public class PlaylistWizard extends AbstractPlaylistWizard {

	static Logger logger = Logger.getLogger(PlaylistWizard.class);

	LibraryNamePage namePage = null;

	public PlaylistWizard() {
		namePage = new LibraryNamePage("playlist-name");
		addPage(namePage);
	}

	public boolean performFinish() {
		PlaylistLibrary lib = new PlaylistLibrary();
		lib.setLibrary(getCurrentLibrary());
		lib.setLabel(namePage.getLibraryName());
		// The id joins the parent's id with the millisecond clock, e.g. "music" and 123456 give
		// "music123456".
		lib.setId(getCurrentLibrary().getId() + String.valueOf(System.currentTimeMillis()));
		try {
			lib.startup();
			ShareMedia.getInstance().getLibraryTree().addLibrary(getCurrentLibrary(), lib);
			return true;
		} catch (Exception e) {
			// Failures are logged and false keeps the wizard open.
			logger.error(e, e);
			return false;
		}
	}

	@Override
	public void setCurrentLibrary(ILibrary currentLibrary) {
		// Forwards the library to the name page so it can show the parent's label.
		super.setCurrentLibrary(currentLibrary);
		namePage.setParentLibrary(getCurrentLibrary());
	}

}
