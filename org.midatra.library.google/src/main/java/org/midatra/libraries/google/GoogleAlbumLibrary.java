/*
 * Mirrors one Picasa Web album into a local SQL-backed library and pushes edits back to the
 * service. Uploads, metadata saves and deletions go straight to the service through the parent
 * meta-library's PicasawebService. Each then schedules a RefreshLibraryJob, so the local table
 * only shows the change once refresh re-reads the album feed. refresh marks the existing rows and
 * builds a GoogleMedia from each photo entry. It inserts or updates that entry's row, keyed by the
 * entry's path, and then deletes the rows that were not seen again. setAlbumId derives the library
 * id and the table name from the parent's id, so the parent must be set first.
 */
package org.midatra.libraries.google;

import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.media.MediaStreamSource;
import com.google.gdata.data.media.mediarss.MediaGroup;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.PhotoEntry;
import com.google.gdata.util.ServiceException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.midatra.jobs.RefreshLibraryJob;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IPersistantLibrary;
import org.midatra.libraries.common.sql.AbstractSQLLibrary;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.tree.ITreeItem;
import org.midatra.utils.SettingsUtils;

public class GoogleAlbumLibrary extends AbstractSQLLibrary implements IPersistantLibrary {

	/**
	 * Rebuilt by setLabel to match meta 42 against the label; null until a label has been set.
	 */
	public IQuery getPartitionQuery() {
		return partitionQuery;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public Image getImage() {
		if (isPrivate)
			return Activator.getDefault().privateAlbum;
		return Activator.getDefault().publicAlbum;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	static final String URL_PICASSA_ALBUM = GoogleUtils.moved("http://picasaweb.google.com/data/feed/api/user/{0}?kind=album");

	/**
	 * Prefix of every entry id. mediaFromPhotoEntry strips it from photo ids, so a media's
	 * absolute path holds only the remainder, and it is put back before getEntry or delete.
	 */
	static final String URL_PICASSA_ID_PREFIX = GoogleUtils.moved("http://picasaweb.google.com/data/entry/api/user/{0}/");

	/**
	 * {0} is the user name and {1} the albumId; used both to read the album feed and as the insert
	 * target for uploads.
	 */
	static final String URL_PICASSA_PHOTO = GoogleUtils.moved("http://picasaweb.google.com/data/feed/api/user/{0}/album/{1}?kind=photo");

	static final String URL_PICASSA_PHOTO_VERSION = GoogleUtils.moved("http://picasaweb.google.com/data/entry/api/user/{0}/albumid/{1}/photoid/{2}/{3}");

	/**
	 * Appended to the photo feed URL in refresh only when key is non-null.
	 */
	static final String URL_PICASSA_KEY = "&authkey={0}";

	/**
	 * Builds the same form as setAlbumId: parent id, underscore, album id; for example parent "m1"
	 * and album "42" give "m1_42".
	 */
	protected static String getId(GoogleMetaLibrary metalibrary, String albumId) {
		return metalibrary.getId() + "_" + albumId;
	}

	protected String myId;

	protected List<IMedia> lastAll = null;

	protected int lastSort = -1;

	// Google API operations

	private GoogleMetaLibrary getMetaLib() {
		// Casts the tree parent, so a parent of any other type throws ClassCastException here.
		return (GoogleMetaLibrary) getParent();
	}

	public IMedia addMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		// The refresh job runs later, so the uploaded photo is not yet in the local table when
		// this method returns.
		addMediaToGoogle(media, monitor);
		new RefreshLibraryJob(this).schedule();
		return new GoogleMedia();
	}

	public void saveMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		saveMediaToGoogle((GoogleMedia) media, monitor);
		new RefreshLibraryJob(this).schedule();
	}

	public void saveMedia(List<IMedia> media, IProgressMonitor monitor) throws Exception {
		// Each item is pushed and its listeners notified before the next one. A single refresh job
		// follows the whole list, and an exception stops the loop and skips that refresh.
		for (IMedia gmedia : media) {
			saveMediaToGoogle((GoogleMedia) gmedia, monitor);
			gmedia.notifyListeners();
		}
		new RefreshLibraryJob(this).schedule();
	}

	/**
	 * Fetches the current entry by rebuilding its full id URL from the prefix and the stored path.
	 * It overwrites title, description and timestamp from meta 254, 43 and 1, the slots
	 * mediaFromPhotoEntry fills, and writes the entry back with update.
	 */
	private void saveMediaToGoogle(GoogleMedia media, IProgressMonitor monitor) throws Exception {
		PicasawebService service = getService();

		if (monitor != null) {
			monitor.beginTask(media.getMetaAsString(254), 2);
		}

		String idUrl = NLS.bind(URL_PICASSA_ID_PREFIX, getMetaLib().getUserName()) + media.getAbsolutePath();
		PhotoEntry entry = service.getEntry(new URL(idUrl), PhotoEntry.class);
		entry.setTitle(new PlainTextConstruct(media.getMetaAsString(254)));
		entry.setDescription(new PlainTextConstruct(media.getMetaAsString(43)));
		entry.setTimestamp(media.getMetaAsDate(1));
		entry.update();
		media.setChanged();
	}

	public void deleteMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		// Media from other libraries are ignored, and no refresh is scheduled for them.
		if (!(media instanceof GoogleMedia)) {
			return;
		}
		deleteMediaFromGoogle((GoogleMedia) media, monitor);
		new RefreshLibraryJob(this).schedule();
	}

	private void deleteMediaFromGoogle(GoogleMedia media, IProgressMonitor monitor) throws IOException,
			ServiceException {
		PicasawebService service = getService();

		if (monitor != null) {
			monitor.beginTask(media.getMetaAsString(254), 2);
		}

		// Appends "/" and the version stored by mediaFromPhotoEntry to the id URL, so the delete
		// targets the version seen at the last refresh.
		String idVersionUrl = NLS.bind(URL_PICASSA_ID_PREFIX, getMetaLib().getUserName()) + media.getAbsolutePath()
				+ "/" + media.getData("version");
		service.delete(new URL(idVersionUrl));
	}

	public void deleteMedia(List<String> ids, IProgressMonitor monitor) throws Exception {
		// Each id is resolved through the local table first; the refresh is scheduled only after
		// every deletion has returned.
		for (String id : ids) {
			deleteMediaFromGoogle((GoogleMedia) getMedia(id), monitor);
		}
		new RefreshLibraryJob(this).schedule();
	}

	/**
	 * Builds a new entry from the same meta slots that saveMediaToGoogle writes. It attaches the
	 * full-size stream from getImageData(4), declared as JPEG, and inserts the entry into the
	 * album's photo feed. The monitor gets one unit before the insert.
	 */
	private IMedia addMediaToGoogle(IMedia media, IProgressMonitor monitor) throws Exception {
		PicasawebService service = getService();

		if (monitor != null) {
			monitor.beginTask(media.getMetaAsString(254), 2);
		}

		String feedUrl = NLS.bind(URL_PICASSA_PHOTO, getMetaLib().getUserName(), albumId);
		URL feedURL = new URL(feedUrl);

		PhotoEntry myPhoto = new PhotoEntry();
		myPhoto.setTitle(new PlainTextConstruct(media.getMetaAsString(254)));
		myPhoto.setDescription(new PlainTextConstruct(media.getMetaAsString(43)));
		myPhoto.setClient("myClientName");
		myPhoto.setTimestamp(media.getMetaAsDate(1));

		myPhoto.setMediaSource(new MediaStreamSource(media.getImageData(4), "image/jpeg"));
		if (monitor != null) {
			monitor.worked(1);
		}
		service.insert(feedURL, myPhoto);
		if (monitor != null) {
			monitor.done();
		}
		return new GoogleMedia();
	}

	/**
	 * Gives the outer monitor one unit per item, and each upload gets its own SubProgressMonitor;
	 * with a null monitor the uploads get null too. The returned list has one entry per input, in
	 * input order.
	 */
	public List<IMedia> addMedia(List<IMedia> media, IProgressMonitor monitor) throws Exception {
		if (monitor != null) {
			monitor.beginTask("", media.size());
		}
		List<IMedia> ret = new ArrayList<IMedia>();
		for (IMedia gmedia : media) {
			ret.add(addMediaToGoogle(gmedia, monitor == null ? null : new SubProgressMonitor(monitor, 1)));
		}
		new RefreshLibraryJob(this).schedule();
		if (monitor != null) {
			monitor.done();
		}
		return ret;
	}

	// TABLE INTERACTION

	public GoogleAlbumLibrary() {
		// Both constructors put the database under the shared media home in a "gmail" folder. This
		// one leaves the parent unset, so setParent must run before any Google call.
		super(SettingsUtils.getShareMediaHome() + File.separator + "gmail", null, GoogleMedia.class);
	}

	public GoogleAlbumLibrary(ITreeItem parent) {
		super(SettingsUtils.getShareMediaHome() + File.separator + "gmail", null, GoogleMedia.class);
		setParent(parent);
	}

	public boolean isReadOnly() {
		// Editing is allowed only while the parent is using credentials.
		return !getMetaLib().isUsingCredentials();
	}

	public boolean isLocal() {
		return false;
	}

	public boolean isAvailable() {
		return true;
	}

	private PicasawebService getService() {
		return getMetaLib().getService();
	}

	/**
	 * Copies one feed entry into a new GoogleMedia. The id minus idUrlBase becomes the absolute
	 * path, or the whole id if it lacks that prefix. Title, description, dimensions, size,
	 * checksum, timestamp, user name and label go into meta slots. The entry version is kept for
	 * deletes.
	 */
	private GoogleMedia mediaFromPhotoEntry(PhotoEntry photo, String idUrlBase) throws ServiceException {
		GoogleMedia media = new GoogleMedia();
		String id = photo.getId();
		if (id.startsWith(idUrlBase))
			id = id.substring(idUrlBase.length());
		media.setAbsolutePath(id);
		media.setMeta(254, photo.getTitle().getPlainText());
		media.setMeta(42, getLabel());
		media.setMeta(43, photo.getDescription().getPlainText());
		media.setMeta(5, Integer.valueOf(photo.getHeight().intValue()));
		media.setMeta(4, Integer.valueOf(photo.getWidth().intValue()));
		media.setMeta(51, Integer.valueOf(photo.getSize().intValue()));
		media.setMeta(47, photo.getChecksum());
		media.setMeta(1, photo.getTimestamp());
		media.setMeta(40, getMetaLib().getUserName());
		// Keywords are joined with single spaces; for example ["sea", "sun"] becomes "sea sun".
		media.setMeta(41, StringUtils.join(photo.getMediaKeywords().getKeywords().iterator(), ' '));
		// Only the first content item is kept; GoogleMedia appends size parameters to this URL
		// when downloading.
		media.setData(GoogleMedia.PROPERTY_URL, photo.getExtension(MediaGroup.class)
				.getContents().get(0).getUrl());
		media.setData("version", String.valueOf(photo.getVersion()));
		media.setError(false);
		return media;
	}

	@SuppressWarnings( { "unchecked", "unused" })
	@Override
	public void refresh(IProgressMonitor monitor) {
		// Marks, re-reads and sweeps: markEntriesForUpdate before the loop and deleteMarkedEntries
		// after it leave only the rows seen in this feed.
		monitor.beginTask("Loading library", IProgressMonitor.UNKNOWN);
		// Set before the fetch, so a refresh that fails still updates the timestamp.
		lastRefresh = System.currentTimeMillis();
		// Notifications stay off for the batch and are switched back on after a cancel and at the
		// end.
		setContentNotification(false);
		try {
			markEntriesForUpdate();

			PicasawebService service = getService();
			String idUrlBase = NLS.bind(URL_PICASSA_ID_PREFIX, getMetaLib().getUserName());

			monitor.subTask("Loading album " + albumId);
			String feedUrl = NLS.bind(URL_PICASSA_PHOTO, getMetaLib().getUserName(), albumId);
			if (key != null) {
				feedUrl += NLS.bind(URL_PICASSA_KEY, key);
			}

			AlbumFeed feed = service.getFeed(new URL(feedUrl), AlbumFeed.class);

			albumTitle = feed.getTitle().getPlainText();
			albumDescription = feed.getDescription().getPlainText();

			Iterator<PhotoEntry> it = feed.getPhotoEntries().iterator();
			List<IMedia> mediaRead = new ArrayList<IMedia>();

			while (it.hasNext()) {
				// A cancel returns before deleteMarkedEntries, so rows not yet revisited stay
				// marked but are not removed.
				if (monitor != null && monitor.isCanceled()) {
					setContentNotification(true);
					monitor.done();
					return;
				}
				PhotoEntry entry = it.next();

				GoogleMedia media = mediaFromPhotoEntry(entry, idUrlBase);
				mediaRead.add(media);

				// Looks for a row whose meta 44 equals the entry path. A match reuses that row's
				// id and updates the row; otherwise a new row is inserted. A failure is logged and
				// the loop goes on to the next entry.
				try {
					boolean newMedia = true;
					List<?> value = selectMedia(new EqualsQuery(44, media.getAbsolutePath(), true),
							null, 44, false);
					if (value.size() != 0) {
						media.setId((String) value.get(0));
						newMedia = false;
					}
					saveMediaToDerby(media, newMedia);
				} catch (Exception e) {
					logger.error(e, e);
				}
			}
			// Reached only after the whole feed was read; a network, service or SQL failure above
			// skips the sweep.
			deleteMarkedEntries();
		} catch (MalformedURLException e) {
			logger.error(e, e);
		} catch (IOException e) {
			logger.error(e, e);
		} catch (ServiceException e) {
			logger.error(e, e);
		} catch (SQLException e) {
			logger.error(e, e);
		}
		setContentNotification(true);
		monitor.done();
	}

	protected String albumId;

	protected String albumTitle;

	protected String albumDescription;

	protected String key;

	long lastRefresh = 0;

	protected boolean isPrivate;

	private IQuery partitionQuery = null;

	public String getId() {
		return myId;
	}

	public long getLastRefresh() {
		return lastRefresh;
	}

	/**
	 * loadMemento reads back the same keys. The key entry may be null, and privacy is stored as
	 * "true" or "false".
	 */
	public Map<String, String> saveMemento() {
		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put("tableName", getTableName());
		ret.put("path", getPath());
		ret.put("label", getLabel());
		ret.put("id", myId);
		ret.put("albumId", albumId);
		ret.put("key", key);
		ret.put("private", String.valueOf(isPrivate));
		return ret;
	}

	/**
	 * Restores the fields directly and never calls setAlbumId, so no parent is needed. setLabel
	 * also rebuilds the partition query.
	 */
	public void loadMemento(Map<String, String> memento) {
		setTableName(memento.get("tableName"));
		myId = memento.get("tableName");
		setPath(memento.get("path"));
		setLabel(memento.get("label"));
		myId = memento.get("id");
		albumId = memento.get("albumId");
		key = memento.get("key");
		// Any value other than exactly "true", including a missing entry, restores as public.
		isPrivate = "true".equals(memento.get("private"));
	}

	protected IMedia createMedia(String id) {
		return new GoogleMedia();
	}

	public String getAlbumId() {
		return albumId;
	}

	/**
	 * Needs the parent set, because the id and the table name both come from its id. For example
	 * parent id "g.1" and album "5" give id "g.1_5" and table "g_1_5".
	 */
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
		this.myId = getMetaLib().getId() + "_" + albumId;
		tableName = convertToAlphaNum(getMetaLib().getId() + "_" + albumId);
	}

	/**
	 * Replaces each character that is not a letter or digit with an underscore, keeping the
	 * length; for example "a-b.c" becomes "a_b_c". Different inputs can map to the same name.
	 */
	public static String convertToAlphaNum(String str) {
		String result = "";
		for (int k = 0; k < str.length(); k++) {
			char ch = str.charAt(k);
			if (StringUtils.isAlphanumeric(String.valueOf(ch)))
				result += ch;
			else
				result += "_";
		}
		return result;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUserName() {
		return getMetaLib().getUserName();
	}

	/**
	 * Keeps partitionQuery in step with the label; mediaFromPhotoEntry writes this label into meta
	 * 42 of every media it builds.
	 */
	public void setLabel(String label) {
		partitionQuery = new EqualsQuery(42, label);
		super.setLabel(label);
	}

}
