/*
 * Builds a query-driven playlist from two wizard pages: the name page supplies the label and the
 * extract page supplies the query. On finish it creates an ExtractLibrary over the current
 * library, starts it and adds it under that library in the shared library tree.
 */
package org.midatra.libraries.impl.playlist;

import org.apache.log4j.Logger;
import org.midatra.core.ShareMedia;
import org.midatra.libraries.ILibrary;

public class IntelligentPlaylistWizard extends AbstractPlaylistWizard {

	static Logger logger = Logger.getLogger(IntelligentPlaylistWizard.class);

	LibraryNamePage namePage = new LibraryNamePage("name");

	ExtractPage extractPage = new ExtractPage("playlist");

	public IntelligentPlaylistWizard() {
		addPage(namePage);
		addPage(extractPage);
	}

	public boolean performFinish() {
		ExtractLibrary lib = new ExtractLibrary();
		lib.setLibrary(getCurrentLibrary());
		lib.setLabel(namePage.getLibraryName());
		lib.setQuery(extractPage.getQuery());
		// The id is the current library's id followed by the clock in milliseconds, e.g. "music"
		// and 123456 give "music123456".
		lib.setId(getCurrentLibrary().getId() + String.valueOf(System.currentTimeMillis()));
		try {
			lib.startup();
			ShareMedia.getInstance().getLibraryTree().addLibrary(getCurrentLibrary(), lib);
			return true;
		} catch (Exception e) {
			// Any failure from startup or tree insertion is logged, and the wizard stays open
			// because false is returned.
			logger.error(e, e);
			return false;
		}
	}

	/**
	 * Passes the library on to the name page, which reads it only when its control is built.
	 */
	public void setCurrentLibrary(ILibrary currentLibrary) {
		super.setCurrentLibrary(currentLibrary);
		namePage.setParentLibrary(getCurrentLibrary());
	}

}
