/*
 * Single-page wizard that, on finish, builds a FlickrMetaLibrary from the name and user typed on
 * the authorisation page. It adds that library at the top of the shared library tree and schedules
 * a background refresh, which creates the album library.
 */
package org.midatra.libraries.flickr;

import org.midatra.core.ShareMedia;
import org.midatra.jobs.RefreshLibraryJob;
import org.midatra.libraries.common.AbstractLibraryWizard;

public class FlickrLibraryWizard extends AbstractLibraryWizard {

    AuthorisationPage authorisationPage = new AuthorisationPage(
            "authorisation");

    public FlickrLibraryWizard() {
        addPage(authorisationPage);
    }

    @Override
    public boolean performFinish() {

        FlickrMetaLibrary library = new FlickrMetaLibrary();

        String libraryName = authorisationPage.getLibraryName();
        String flickrUser = authorisationPage.getFlickrUser();

        // Empty fields are skipped, leaving the meta library's own values in place.
        if (flickrUser != null && flickrUser.length() >= 1) {
            library.setFlickrUser(flickrUser);
        }

        if (libraryName != null && libraryName.length() >= 1) {
            library.setLabel(libraryName);
        }

        ShareMedia.getInstance().getLibraryTree().addLibrary(
                ShareMedia.getInstance().getLibraryTree().getTree(), library);

        // The refresh job is scheduled only after the library is in the tree.
        new RefreshLibraryJob(library).schedule();

        // Always true, so finishing is never blocked, even when authorisation did not succeed.
        return true;
    }

}
