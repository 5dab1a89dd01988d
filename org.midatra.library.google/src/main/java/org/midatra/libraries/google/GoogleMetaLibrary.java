/*
 * Presents one Picasa Web account as a read-only remote library whose children are per-album
 * GoogleAlbumLibrary nodes. refresh fetches the account's album feed through getService, matches
 * each album to an existing child by id, and creates children for new albums and for entries in
 * privateAlbums. Children that no longer match are removed from the library tree and deleted,
 * while new ones are started, added and refreshed in a job. Queries fan out to the children and
 * skip albums whose partition cannot match. saveMemento and loadMemento persist the account;
 * setUserName must run before getId is useful, because it sets myId.
 */
package org.midatra.libraries.google;

import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.Person;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.midatra.core.ShareMedia;
import org.midatra.jobs.RefreshLibraryJob;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IPersistantLibrary;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.libraries.impl.multi.MultiLibrary;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.tree.ITreeItem;
import org.midatra.utils.QueryUtils;
import org.midatra.utils.SettingsUtils;

public class GoogleMetaLibrary extends MultiLibrary implements ILibrary, IPersistantLibrary {

	/**
	 * Templates take the user as {0} and the album as {1} through NLS.bind, and moved swaps the
	 * host when the picasaweb.url property is set; the key suffix starts with "&" because it
	 * follows the existing "?kind=" parameter.
	 */
	static final String URL_PICASSA_ALBUM = GoogleUtils.moved("https://picasaweb.google.com/data/feed/api/user/{0}?kind=album"); //$NON-NLS-1$
	static final String URL_PICASSA_ID_PREFIX = GoogleUtils.moved("http://picasaweb.google.com/data/entry/api/user/{0}/"); //$NON-NLS-1$
	static final String URL_PICASSA_PHOTO = GoogleUtils.moved("https://picasaweb.google.com/data/feed/api/user/{0}/album/{1}?kind=photo"); //$NON-NLS-1$
	static final String URL_PICASSA_KEY = "&authkey={0}";

	/**
	 * Holds "google:" plus the user name, set by setUserName or loadMemento and returned by getId.
	 */
	protected String myId;

	protected int lastSort = -1;

	/**
	 * Milliseconds since the epoch, stamped when refresh starts, even if the fetch then fails.
	 */
	long lastRefresh = 0;

	protected String googleId;
	protected String password;
	
	/**
	 * Albums given by id and key, one child each on refresh, stored in the memento as XStream XML.
	 */
	private ArrayList<PrivateAlbum> privateAlbums = new ArrayList<PrivateAlbum>();

	public ArrayList<PrivateAlbum> getPrivateAlbums() {
		return privateAlbums;
	}

	public GoogleMetaLibrary() {
		this.image = Activator.getDefault().google;
	}

	public GoogleMetaLibrary(ITreeItem parent) {
		setParent(parent);
		this.image = Activator.getDefault().google;
	}

	/**
	 * Only a non-empty password triggers sign-in; a user name alone leaves the service anonymous.
	 */
	public boolean isUsingCredentials() {
		return !StringUtils.isEmpty(this.password);
	}

	protected PicasawebService getService() {
		PicasawebService service = GoogleUtils.createService(
				"Sharemedia Google plugin"); //$NON-NLS-1$

		if (!StringUtils.isEmpty(this.password)) {
			try {
				service.setUserCredentials(this.googleId + "@gmail.com",
						this.password);
			} catch (AuthenticationException e) {
				logger.error(e, e);
			}
		}
		return service;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	public boolean isAvailable() {
		return true;
	}

	@SuppressWarnings("unchecked")
	public void refresh(IProgressMonitor monitor) {
		ArrayList<ILibrary> newLibraries = new ArrayList<ILibrary>();
		ArrayList<ILibrary> oldLibraries = new ArrayList<ILibrary>();
		// A copy of the current children; each matched album is removed from it, so whatever is
		// left at the end is stale and gets deleted.
		oldLibraries.addAll(getLibraries());
		GoogleAlbumLibrary gLibrary;
		ILibrary library;
		monitor.beginTask("Loading library", IProgressMonitor.UNKNOWN);
		lastRefresh = System.currentTimeMillis();

		// Tree notifications stay off while children are swapped and are turned back on after the
		// try block, or when the refresh is cancelled.
		setContentNotification(false);

		try {
			// Make request to the Picasaweb API
			URL feedUrl = new URL(NLS.bind(URL_PICASSA_ALBUM, this.googleId));
			PicasawebService service = getService();
			String prefixAlbumLink = NLS.bind(URL_PICASSA_ID_PREFIX,
					this.googleId);

			// Receive the selected author's album feed
			UserFeed myUserFeed = service.getFeed(feedUrl, UserFeed.class);

			// Retrieve all the albums for this author
			List<AlbumEntry> entries = myUserFeed.getAlbumEntries();
			int current = 1;
			int count = entries.size();
			ArrayList<ILibrary> childrenToRefresh = new ArrayList<ILibrary>();
			for (AlbumEntry entry : entries) {
				if (monitor != null && monitor.isCanceled()) {
					setContentNotification(true);
					monitor.done();
					return;
				}
				monitor.subTask("Loading album "
						+ entry.getTitle().getPlainText() + " " + current
						+ "/" + count);
				// Children are matched by the id GoogleAlbumLibrary.getId builds from this account
				// and the album name.
				library = getLibraryIn(oldLibraries, GoogleAlbumLibrary.getId(
						this, entry.getName()));
				if (library == null) {
					// The key is whatever follows "?authkey=" in the album's web link, or null
					// when the link has none; any access value other than "public" marks the album
					// private.
					String key = GoogleUtils.getToken(entry.getHtmlLink()
							.getHref());
					gLibrary = addAlbum(entry.getName(), entry.getTitle()
							.getPlainText(), key, !"public".equals(entry
							.getAccess()));
					childrenToRefresh.add(gLibrary);
					newLibraries.add(gLibrary);
				} else {
					childrenToRefresh.add(library);
					oldLibraries.remove(library);
				}
				current++;
			}
			// Private albums are not in the feed, so their id also serves as the label, and they
			// are always flagged private.
			for (PrivateAlbum album : privateAlbums) {
				library = getLibraryIn(oldLibraries, GoogleAlbumLibrary.getId(
						this, album.getId()));
				if (library == null) {
					gLibrary = addAlbum(album.getId(), album.getId(), album
							.getKey(), true);
					childrenToRefresh.add(gLibrary);
					newLibraries.add(gLibrary);
				} else {
					childrenToRefresh.add(library);
					oldLibraries.remove(library);
				}
			}
			// Runs only after the whole feed was read, so a failed fetch jumps to the catch blocks
			// with no child removed.
			for (ILibrary oldLibrary : oldLibraries) {
				ShareMedia.getInstance().getLibraryTree().removeLibrary(
						oldLibrary);
				oldLibrary.delete();
			}
			// Each new album is started, hung under this node and refreshed in its own job; an
			// exception from one is logged and the rest still proceed.
			for (ILibrary newLibrary : newLibraries) {
				try {
					newLibrary.startup();
					ShareMedia.getInstance().getLibraryTree().addLibrary(this,
							newLibrary);
					new RefreshLibraryJob(newLibrary).schedule();
				} catch (Exception e) {
					logger.error(e, e);
				}
			}
			// Children are rebuilt in feed order followed by private-album order, which also
			// refills getLibraries through addChild.
			clearChildren();
			for (ILibrary child : childrenToRefresh) {
				addChild(child);
			}

		} catch (MalformedURLException e) {
			logger.error(e, e);
		} catch (IOException e) {
			logger.error(e, e);
		} catch (ServiceException e) {
			logger.error(e, e);
		}
		setContentNotification(true);
		monitor.done();

	}

	/**
	 * Linear scan that returns the first library with an equal id, or null when none matches.
	 */
	private ILibrary getLibraryIn(List<ILibrary> libraries, String id) {
		for (ILibrary library : libraries) {
			if (id.equals(library.getId())) {
				return library;
			}
		}
		return null;
	}

	/**
	 * Creates the child without registering it anywhere; refresh decides whether to keep it, and
	 * an empty key leaves the child's key unset.
	 */
	private GoogleAlbumLibrary addAlbum(String albumId, String title,
			String key, boolean isPrivate) {
		GoogleAlbumLibrary child = new GoogleAlbumLibrary();
		child.setParent(this);
		child.setAlbumId(albumId);
		child.setLabel(title);
		child.setPrivate(isPrivate);
		if (!StringUtils.isEmpty(key)) {
			child.setKey(key);
		}
		return child;
	}

	@Override
	public String getId() {
		return this.myId;
	}

	public long getLastRefresh() {
		return lastRefresh;
	}

	public String getUserName() {
		return this.googleId;
	}

	public void setUserName(String userName) {
		this.googleId = userName;
		this.myId = "google:" + userName; //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> saveMemento() {
		Map<String, String> map = new HashMap<String, String>();
		XStream xstream = new XStream();

		map.put("label", getLabel()); //$NON-NLS-1$
		map.put("id", this.myId); //$NON-NLS-1$
		map.put("googleId", this.googleId); //$NON-NLS-1$
		map.put("password", SettingsUtils.encodePassword(this.password)); //$NON-NLS-1$
		map.put("privateAlbums", xstream.toXML(this.privateAlbums));
		return map;
	}

	@SuppressWarnings("unchecked")
	public void loadMemento(Map<String, String> map) {
		XStream xstream = new XStream();
		// XStream must use this bundle's class loader and an explicit type allowance to rebuild
		// PrivateAlbum objects.
		xstream.setClassLoader(GoogleMetaLibrary.class.getClassLoader());
		xstream.allowTypes(new Class[] { PrivateAlbum.class });
		setLabel(map.get("label")); //$NON-NLS-1$
		this.myId = map.get("id"); //$NON-NLS-1$
		this.googleId = map.get("googleId"); //$NON-NLS-1$
		this.password = SettingsUtils.decodePassword(map.get("password")); //$NON-NLS-1$
		this.privateAlbums = (ArrayList<PrivateAlbum>) xstream.fromXML(map
				.get("privateAlbums"));
	}

	@SuppressWarnings("unchecked")
	public void delete() {
		for (ILibrary child : this.getLibraries()) {
			child.delete();
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addChild(ITreeItem child) {
		if (child instanceof ILibrary && !this.getLibraries().contains(child)) {
			this.getLibraries().add((ILibrary) child);
		}
		super.addChild(child);
	}

	@SuppressWarnings("deprecation")
	public void createAlbum(String name, String description, boolean isPrivate)
			throws Exception {
		PicasawebService service = getService();
		URL albumPostUrl = new URL(
				GoogleUtils.moved("https://picasaweb.google.com/data/feed/api/user/")
						+ this.googleId);
		AlbumEntry myAlbum = new AlbumEntry();
		myAlbum.setTitle(new PlainTextConstruct(name));
		myAlbum.setDescription(new PlainTextConstruct(description));
		Person author = new Person(this.googleId, null, this.googleId);
		myAlbum.getAuthors().add(author);
		myAlbum.setAccess(isPrivate ? "private" : "public"); //$NON-NLS-1$ //$NON-NLS-2$
		service.insert(albumPostUrl, myAlbum);
	}
	
	@Override
	public int countMedia(IQuery query, List<IACLItem> acls) {
		int count = 0;
		for (ILibrary library : this.getLibraries()) {
			if (library instanceof GoogleAlbumLibrary
					&& QueryUtils.isResultEmptyInPartition(query,
							((GoogleAlbumLibrary) library).getPartitionQuery())) {
				continue;
			}
			count += library.countMedia(query, acls);
		}
		return count;
	}

	@Override
	public List<Object> getDistinctMeta(IQuery query, int meta,
			List<IACLItem> acls, boolean distinct) {
		List<Object> result = new ArrayList<Object>();
		for (ILibrary library : this.getLibraries()) {
			if (library instanceof GoogleAlbumLibrary
					&& QueryUtils.isResultEmptyInPartition(query,
							((GoogleAlbumLibrary) library).getPartitionQuery())) {
				continue;
			}
			List<Object> values = library.getDistinctMeta(query, meta, acls,
					distinct);
			if (values != null) {
				for (Object value : values) {
					if (!result.contains(value)) {
						result.add(value);
					}
				}
			}
		}
		Collections.sort(result, new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				// Only two Dates are ordered, ascending; every other pair compares as equal, so
				// the stable sort leaves those values where the merge put them.
				if (o1 instanceof Date && o2 instanceof Date) {
					if (o1 == o2) {
						return 0;
					} else if (o1 == null) {
						return 1;
					} else {
						return ((Date) o1).compareTo((Date) o2);
					}
				}
				return 0;
			}
		});
		return result;
	}

	@Override
	public List<String> selectMedia(IQuery query, List<IACLItem> acls,
			int sortKey, boolean desc) {
		List<String> result = new ArrayList<String>();
		for (ILibrary library : this.getLibraries()) {
			if (library instanceof GoogleAlbumLibrary
					&& QueryUtils.isResultEmptyInPartition(query,
							((GoogleAlbumLibrary) library).getPartitionQuery())) {
				continue;
			}
			for (String id : library.selectMedia(query, acls, sortKey, desc)) {
				result.add(library.getId() + "-" + id);
			}
		}
		return result;
	}
}
