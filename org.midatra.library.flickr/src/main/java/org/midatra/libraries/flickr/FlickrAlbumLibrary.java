/*
 * Keeps one Flickr user's photos in an SQL-backed, read-only library stored under the share-media
 * home's "flickr" directory. It is created and owned by a FlickrMetaLibrary parent, whose id and
 * Flickr user set this library's id and table name through setAlbumId, so the parent must be set
 * before that call. refresh fetches the user's photos through a new FlickrConnection and saves
 * each one as a FlickrMedia. Before saving, it reuses the id of an earlier stored entry, so a
 * repeated refresh updates rows instead of adding new ones. loadMemento and saveMemento carry the
 * table name, path, label, id and album id across sessions.
 */
package org.midatra.libraries.flickr;

import com.aetrion.flickr.photos.Photo;
import com.aetrion.flickr.photos.PhotoList;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IPersistantLibrary;
import org.midatra.libraries.common.sql.AbstractSQLLibrary;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.tree.ITreeItem;
import org.midatra.utils.SettingsUtils;

public class FlickrAlbumLibrary extends AbstractSQLLibrary implements ILibrary,
        IPersistantLibrary {

    /**
     * Composite id of the form "<meta library id>_<album id>", set by setAlbumId or restored from
     * a memento.
     */
    protected String myId;
    long lastRefresh = 0;

    protected String albumId;

    Logger logger = Logger.getLogger(FlickrAlbumLibrary.class);

    public FlickrAlbumLibrary() {
        super(new StringBuilder(String.valueOf(SettingsUtils.getShareMediaHome())).append(
                File.separator).append("flickr").toString(), null,
                FlickrMedia.class);
    }

    public FlickrAlbumLibrary(ITreeItem parent) {
        super(new StringBuilder(String.valueOf(SettingsUtils.getShareMediaHome())).append(
        		File.separator).append("flickr").toString(), null,
        		FlickrMedia.class);
        setParent(parent);
    }

    /**
     * The cast assumes the parent is a FlickrMetaLibrary; any other parent throws
     * ClassCastException here.
     */
    private FlickrMetaLibrary getMetaLib() {
        return (FlickrMetaLibrary) getParent();
    }

	/**
	 * Builds the same id form that setAlbumId stores, which lets the parent find an existing album
	 * by id. For example, parent id "flickr42" and name "bob" give "flickr42_bob".
	 */
	protected static String getId(FlickrMetaLibrary parent, String albumName) {
        return new StringBuilder().append(parent.getId()).append("_").append(
                albumName).toString(); // $NON-NLS-1$
    }

    @Override
    public String getId() {
        return myId;
    }

    @Override
    protected IMedia createMedia(String id) {
        return new FlickrMedia();

    }

    public long getLastRefresh() {
        return 0;
    }

    public String getUserName() {
        return null;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isLocal() {
        return false;
    }

    public boolean isReadOnly() {
        return true;
    }

    public void refresh(IProgressMonitor monitor) {

        // The amount of work is unknown because the photo count is only known after the search
        // returns.
        monitor.beginTask("Loading library", IProgressMonitor.UNKNOWN);

        // searchByUser does not use the token from completeAuthorisation, so a freshly built
        // connection is enough for the search.
        FlickrConnection connection = new FlickrConnection();
        PhotoList list = connection.searchByUser(getMetaLib().getFlickrUser());
        if (list != null) {
            FlickrMedia media = null;
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                Photo photo = (Photo) iter.next();
                media = new FlickrMedia();
                String id = photo.getId();
                // The Flickr photo id becomes the absolute path, which is the value the lookup
                // below matches against.
                media.setAbsolutePath(id);
				media.setMeta(254, photo.getTitle());
                media.setMeta(43, photo.getDescription());
                media.setMeta(42, getLabel());
                media.setMeta(1, photo.getDateAdded());
                
                // The two URLs are stored on the media so that FlickrMedia can download the
                // thumbnail and medium image later, on demand.
                media.setData("thumb_url", photo.getThumbnailUrl());
                media.setData("medium_url", photo.getMediumUrl());
                try {
                	boolean invalidId = true;
					// reuse the stored id of a media with the same absolute path
					List ids = selectMedia(new EqualsQuery(44, id, true), null, 44, false);
					if (ids.size() != 0) {
						media.setId((String) ids.get(0));
						invalidId = false;
					}
					// The flag is true only when no earlier row matched this photo.
					saveMediaToDerby(media, invalidId);
				} catch (Exception e) {
					// A photo that fails to save is printed and skipped, and the loop goes on with
					// the next one.
					e.printStackTrace();
				}
            }

        } else {
            // A null list covers both an unknown user and a failed search, and nothing is written
            // in that case.
            logger.warn(new StringBuilder("search for user ") //$NON-NLS-1$
                    .append(getMetaLib().getFlickrUser()).append(" failed") //$NON-NLS-1$
                    .toString());
        }

        monitor.done();
    }

    /**
     * Reads the same keys that saveMemento writes.
     */
    public void loadMemento(Map<String, String> memento) {
        setTableName(memento.get("tableName"));
        myId = memento.get("tableName");

        setPath(memento.get("path")); //$NON-NLS-1$
        setLabel(memento.get("label")); //$NON-NLS-1$
        myId = memento.get("id");
        albumId = memento.get("albumId");
    }

    public Map<String, String> saveMemento() {
        Map<String, String> memento = new HashMap<String, String>();

        memento.put("tableName", getTableName());
        memento.put("path", getPath()); //$NON-NLS-1$
        memento.put("label", getLabel()); //$NON-NLS-1$
        memento.put("id", myId);
        memento.put("albumId", albumId);
        return memento;
    }

    /**
     * Reads the parent's id, so setParent must come first. With parent id "flickr42" and album id
     * "bob.smith", the id becomes "flickr42_bob.smith" and the table name becomes
     * "flickr42_bob_smith".
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
        myId = new StringBuilder().append(getMetaLib().getId()).append("_")
                .append(albumId)
                // $NON-NLS-1$
                .toString();
        tableName = convertToAlphaNum(new StringBuilder().append(
                getMetaLib().getId()).append("_").append(albumId).toString()); // $NON-NLS-1$
    }

    /**
     * Replaces each character that is not a letter or digit with "_", keeping the length. For
     * example, "a.b c" becomes "a_b_c", and an empty string gives "". A null source throws
     * NullPointerException at src.length().
     */
    public static String convertToAlphaNum(String src) { 
        System.out.println('*' + "** start conv " + src);
        String result = ""; // $NON-NLS-1$
        for (int i = 0; i < src.length(); i++) { 
            char c = src.charAt(i); 
            if (StringUtils.isAlphanumeric(String.valueOf(c))) { 
                result += c; 
            } else {
                result += "_"; //$NON-NLS-1$
            }
          } 
        System.out.println(("*** end conv ") + result); //$NON-NLS-1$
        return result; 
    } 
}
