/*
 * Top-level Flickr entry in the library tree: a MultiLibrary that holds the album library for its
 * Flickr user. refresh keeps the child whose id is "<this id>_<user>", or creates, starts, adds
 * and schedules a new one if none matches, and deletes every other child. Content notifications
 * stay off while the children are rebuilt. The memento methods save and restore the user name,
 * label and id. The image comes from the plugin Activator, so the plugin must have started before
 * either constructor runs.
 */
package org.midatra.libraries.flickr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.midatra.core.ShareMedia;
import org.midatra.jobs.RefreshLibraryJob;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IPersistantLibrary;
import org.midatra.libraries.impl.multi.MultiLibrary;
import org.midatra.libraries.tree.ITreeItem;

public class FlickrMetaLibrary extends MultiLibrary  implements ILibrary,
        IPersistantLibrary {

    private String flickrUser = null;

    public FlickrMetaLibrary() {
        super();
        // Makes a tree id from the creation time, such as "flickr1700000000000". The constructor
        // that takes a parent does not assign treeId; loadMemento sets it.
        treeId = "flickr" + System.currentTimeMillis();
        image = org.midatra.libraries.flickr.Activator.getDefault().flickr;
    }

    public FlickrMetaLibrary(ITreeItem parent) {
        setParent(parent);
        image = org.midatra.libraries.flickr.Activator.getDefault().flickr;
    }

    public void loadMemento(Map<String, String> memento) {
        setFlickrUser(memento.get("flickrUser")); //$NON-NLS-1$

        setLabel(memento.get("label")); //$NON-NLS-1$
        treeId = memento.get("id");
    }

    public Map<String, String> saveMemento() {
        Map<String, String> memento = new HashMap<String, String>();
        memento.put("flickrUser", getFlickrUser()); //$NON-NLS-1$

        memento.put("label", getLabel()); //$NON-NLS-1$
        memento.put("id", getId());
        return memento;
    }

    String getFlickrUser() {
        return flickrUser;
    }

    void setFlickrUser(String flickrUser) {
        this.flickrUser = flickrUser;

    }

    public void refresh(IProgressMonitor monitor) {
        ArrayList<ILibrary> newOnes = new ArrayList<ILibrary>();
        ArrayList<ILibrary> toDelete = new ArrayList<ILibrary>();
        // Every current child starts as a candidate for deletion, and the one that matches is
        // taken back out of this list.
        toDelete.addAll(getLibraries());
        monitor.beginTask("Loading library", IProgressMonitor.UNKNOWN);

        lastRefresh = System.currentTimeMillis();

        // for now we only have one library
        setContentNotification(false);

        // locate existing library
        ArrayList<ILibrary> leave = new ArrayList<ILibrary>();
        // With id "flickr42" and user "bob", the search string is "flickr42_bob", the same id that
        // createAlbum produces through setAlbumId, so a second refresh finds and reuses the album.
        ILibrary oldOne = getLibraryIn(toDelete, FlickrAlbumLibrary.getId(
                this, flickrUser));

        if (oldOne == null) { // create a new one
            FlickrAlbumLibrary library = createAlbum();
            newOnes.add(library);

        } else { // reuse existing
            leave.add(oldOne);
            toDelete.remove(oldOne);

        }

        // Each obsolete child is removed from the tree and then deleted.
        for (ILibrary library : toDelete) {
            ShareMedia.getInstance().getLibraryTree().removeLibrary(library);
            library.delete();
        }

        // start up new libraries
        for (ILibrary library : newOnes) {
            // If startup throws, the exception is printed and that library is left out of the kept
            // list, so it is not re-added as a child.
            try {
                library.startup();
                ShareMedia.getInstance().getLibraryTree().addLibrary(this,
                        library);
                leave.add(library);

                new RefreshLibraryJob(library).schedule();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // clear the children and re-add the kept libraries

        clearChildren();
        // The kept libraries and the new ones that started are added again.
        for (ILibrary library : leave) {
            // The children were cleared just above. Re-adding goes through the addChild override,
            // which keeps getLibraries in step with the children.
            addChild(library);
        }

        setContentNotification(true);

        monitor.done();
    }

    private FlickrAlbumLibrary createAlbum() {
        FlickrAlbumLibrary library = new FlickrAlbumLibrary();
        library.setParent(this);
        library.setAlbumId(flickrUser);
        library.setLabel(flickrUser);
        return library;
    }

    private ILibrary getLibraryIn(List<ILibrary> toDelete, String searchString) {
        for (ILibrary library : toDelete) {
            if (searchString.equals(library.getId())) {
                return library;
            }
        }

        return null;
    }

    /**
     * Deletes each child library. The meta library itself is not removed from the tree here.
     */
    public void delete() {
        for (ILibrary library : getLibraries()) {
            library.delete();
        }
    }

    /**
     * Each library is listed in getLibraries only once, so the re-adding during refresh does not
     * create duplicates.
     */
    @Override
    public void addChild(ITreeItem child) {

        if (child instanceof ILibrary) {
            if (!getLibraries().contains(child)) {
                getLibraries().add((ILibrary) child);
            }
        }
        super.addChild(child);
    }

}
