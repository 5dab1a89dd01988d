package org.midatra.library.dates;

import org.apache.log4j.Logger;
import org.midatra.core.ShareMedia;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.impl.playlist.AbstractPlaylistWizard;

/**
 * Wizard to create a date library. Contains only one
 * page that gets a name for the playlist.
 * 
 */
public class DateWizard extends AbstractPlaylistWizard
{
	static Logger logger = Logger.getLogger(DateWizard.class);
	
	LibraryNamePage namePage = null;

	public DateWizard(){
		namePage = new LibraryNamePage("playlist-name");
		addPage(namePage);
	}
	
	/**
	 * Create a new date library under the current library.
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{		
		DateLibrary library = new DateLibrary();
		library.setLibrary(getCurrentLibrary());
		// The label is null if the user never typed a name.
		library.setLabel(namePage.getLibraryName());
		// The id is the parent id followed by the current milliseconds, e.g. "lib1" and
		// 1234567890123 give "lib11234567890123".
		library.setId(getCurrentLibrary().getId() + String.valueOf(System.currentTimeMillis()));
		try {
			// Startup builds the children before the library is added to the tree. If it throws,
			// nothing is added and false is returned.
			library.startup();
			ShareMedia.getInstance().getLibraryTree().addLibrary(getCurrentLibrary(),library);
			return true;
		} catch (Exception e) {
			logger.error(e, e);
			return false;
		}
    }
	
	@Override
	public void setCurrentLibrary(ILibrary library) {
		super.setCurrentLibrary(library);
		// Keeps the name page's parent label in step with the wizard's current library.
		namePage.setParentLibrary(getCurrentLibrary());
	}
}
