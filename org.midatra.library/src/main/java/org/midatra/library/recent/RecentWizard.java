package org.midatra.library.recent;

import org.apache.log4j.Logger;
import org.midatra.core.ShareMedia;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.impl.playlist.AbstractPlaylistWizard;

/**
 * Wizard to create a recent media playlist. Contains only one
 * page that gets a name for the playlist.
 * 
 */
public class RecentWizard extends AbstractPlaylistWizard
{
	static Logger logger = Logger.getLogger(RecentWizard.class);
	
	LibraryNamePage namePage = null;

	public RecentWizard(){
		namePage = new LibraryNamePage("playlist-name");
		addPage(namePage);
	}
	
	/**
	 * Create a new recent media library under the current library.
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{		
		RecentLibrary library = new RecentLibrary();
		library.setLibrary(getCurrentLibrary());
		// The label is null if the user never typed a name.
		library.setLabel(namePage.getLibraryName());
		// The id is the parent id followed by the current milliseconds, e.g. "lib1" and
		// 1234567890123 give "lib11234567890123".
		library.setId(getCurrentLibrary().getId() + String.valueOf(System.currentTimeMillis()));
		try {
			// Listeners are attached before the library is added to the tree. If startup throws,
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
