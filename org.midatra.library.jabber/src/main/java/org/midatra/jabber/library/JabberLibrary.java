/*
 * A read-only view of a media library shared by a remote Jabber contact, cached in the local SQL
 * store that AbstractSQLLibrary provides. refresh pulls the contact's library listing through
 * Protocol, while updateLibrary takes a list that is already built. Both mark the existing
 * entries, save each received media, delete the marked entries and then notify the content
 * listeners. The add, save, remove and delete methods do nothing. The user that Protocol requests
 * are addressed to comes from setJabberUser.
 */
package org.midatra.jabber.library;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.jivesoftware.smack.packet.Presence;
import org.midatra.gui.images.SharedUIImages;
import org.midatra.jabber.protocol.LibraryRoot;
import org.midatra.jabber.protocol.MediaEntry;
import org.midatra.jabber.protocol.Protocol;
import org.midatra.jabber.protocol.ProtocolUtils;
import org.midatra.jabber.service.JabberService;
import org.midatra.jabber.utils.JabberUtils;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IRemoteLibrary;
import org.midatra.libraries.common.sql.AbstractSQLLibrary;
import org.midatra.libraries.common.sql.AbstractSQLMedia;
import org.midatra.libraries.tree.ITreeItem;
import org.midatra.services.impl.cache.CacheService;

public class JabberLibrary extends AbstractSQLLibrary implements
		IRemoteLibrary {
	public final static String PREFIX = "xmpp=";
	Logger logger = Logger.getLogger(JabberLibrary.class);

	String user = null;
	HashMap<String, long[]> requests = new HashMap<String, long[]>();
	String jabberId = null;
	String libraryId = null;
	long TIMEOUT = 200000;
	/**
	 * Set only by updateLibrary, to the time it finished.
	 */
	long lastRefresh = 0;
	protected JabberUser jabberUser = null;

	public String getLibraryId() {
		return libraryId;
	}

	public Image getImage() {
		return SharedUIImages.getInstance().playlist_16;
	}

	@Override
	public void startup() throws Exception {
		super.startup();
	}

	public JabberLibrary(ITreeItem parent, String derbyBase, String id,
			String jabberID, String label) {
		// The SQL base is named from the id reduced to alphanumerics, while libraryId keeps the
		// raw id that protocol requests use.
		super(derbyBase, JabberUtils.convertToAlphaNum(id), JabberMedia.class);
		setParent(parent);
		logger.debug("Id : " + id);
		logger.debug("Path : " + derbyBase);
		libraryId = id;
		// Tree ids look like "xmpp=" followed by the contact's jid and the library's id.
		treeId = PREFIX + jabberID + "/" + id;
		this.label = label;
		user = jabberID;
		jabberId = jabberID;
		logger.debug("Init done : " + jabberID);
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	public boolean isLocal() {
		return false;
	}

	public boolean isAvailable() {
		return true;
	}

	public String getUserLogin() {
		return user;
	}

	public void deleteMedia(List<String> ids) {

	}

	@Override
	public List<IMedia> addMedia(List<IMedia> media, IProgressMonitor monitor)
			throws Exception {
		return null;
	}

	@Override
	public void saveMedia(List<IMedia> medias, IProgressMonitor monitor)
			throws Exception {

	}

	@Override
	public void removeMedia(int filter) {

	}

	public IMedia addMedia(IMedia media, IProgressMonitor monitor)
			throws Exception {
		return null;
	}

	@Override
	public void saveMedia(IMedia media, IProgressMonitor monitor) throws Exception {

	}

	@Override
	public void refresh(IProgressMonitor monitor) {
		if (monitor != null) {
			// Ten units: five go to the sub-monitor that fetches the listing, then one each after
			// marking, saving and deleting.
			monitor.beginTask("Refresh", 10);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("refresh " + getUserLogin());
		}

		if (isAvailable()) {
			SubProgressMonitor subMonitor = null;
			if (monitor != null)
				subMonitor = new SubProgressMonitor(monitor, 5);
			LibraryRoot libraryRoot = Protocol.getInstance().getUserLibrary(
					getJabberUser(), this, subMonitor);
			// With no listing, the method returns before listeners are notified and before the
			// monitor is marked done.
			if (libraryRoot == null)
				return;
			try {
				// Keep the order mark, then save, then delete, because the delete acts on entries
				// marked before the saves.
				markEntriesForUpdate();
				if (monitor != null) {
					monitor.worked(1);
				}

				for (MediaEntry entry : libraryRoot.getMedia()) {
					JabberMedia media = ProtocolUtils
							.getMedia(entry);

					IMedia currentMedia = getMedia(media.getId());

					// The second argument is true when no media with this id is stored yet, so the
					// row is inserted rather than updated.
					saveMediaToDerby(media, currentMedia == null);
				}
				if (monitor != null)
					monitor.worked(1);

				deleteMarkedEntries();
				if (monitor != null)
					monitor.worked(1);
			} catch (SQLException e) {
				logger.error(e, e);
			}
		}
		notifyLibraryContentUpdateListeners();
		if (monitor != null)
			monitor.done();

	}

	protected String getJabberPresenceName() {
		// Scans every presence of the contact and keeps the last one whose resource JabberService
		// flags for media sharing. The result is null when none match or when the lookup throws.
		String from = null;
		try {
			Iterator<Presence> it = JabberService.getInstance().getConnection()
					.getRoster().getPresences(getUserLogin());
			while (it.hasNext()) {
				Presence presence = it.next();
				String resource = JabberUtils.getResource(presence.getFrom());
				if (JabberService.getInstance().isShareMedia(resource)) {
					from = presence.getFrom();
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return from;
	}

	public long getLastRefresh() {
		return lastRefresh;
	}

	public long getTotalSpace() {
		return 0;
	}

	public long getUsedSpace() {
		return 0;
	}

	public String getRemoteUserName() {
		return getUserLogin();
	}

	public void deleteMedia(List<String> ids, IProgressMonitor monitor)
			throws Exception {

	}

	public void deleteMedia(IMedia media, IProgressMonitor monitor)
			throws Exception {
	}

	public String getUserName() {
		return getUserLogin();
	}

	@Override
	public void updateLibrary(List<IMedia> newList) {

		try {
			markEntriesForUpdate();
			boolean update = true;
			for (IMedia media : newList) {

				String id = media.getId();
				logger.debug("id " + id);
				// Entries without an id are skipped and never saved.
				if (id == null)
					continue;

				AbstractSQLMedia currentMedia = (AbstractSQLMedia) getMedia(id);
				
				// update ends up false only for an id that is not stored yet, and !update is then
				// passed as the insert flag.
				update = true;

				if (currentMedia == null) {
					update = false;
					if (logger.isDebugEnabled())
						logger.debug("Inserting media " + id);
				}

				if (update && currentMedia != null) {
					currentMedia.setId(id);
					// A missing meta field 47 in the incoming media counts as a change, as does
					// any difference from the stored value.
					if (media.getMetaAsString(47) == null
							|| !media.getMetaAsString(47).equals(
									currentMedia.getMetaAsString(47))) {
						// we have to reset the low def and the thumbnail
						logger.debug("MD5 has changed " + id);
						super.setImage(currentMedia, 0, null);
						super.setImage(currentMedia, 1, null);
						// The cached type "4" file is removed under the old stored meta 47 value,
						// before the new media is saved over it.
						CacheService.getInstance().removeFile(getId(),
								currentMedia.getId(), "4",
								currentMedia.getMetaAsString(47));
					}
					if (logger.isDebugEnabled())
						logger.debug("Updating media " + id);
					saveMediaToDerby(media, !update);
				} else {
					saveMediaToDerby(media, !update);
				}

				update = true;
			}
			deleteMarkedEntries();
		} catch (SQLException e) {
			logger.error(e);
		}
		// The timestamp is taken even when the SQL work failed, since the catch only logs.
		lastRefresh = System.currentTimeMillis();
		notifyLibraryContentUpdateListeners();
		if (logger.isDebugEnabled())
			logger.debug("Done updating local library cache");
	}

	@Override
	protected IMedia createMedia(String id) {
		// Builds an empty media with the id as its absolute path. JabberMedia.refresh is empty, so
		// nothing is fetched here.
		JabberMedia media = new JabberMedia();
		media.setAbsolutePath(id);
		media.refresh();
		return media;
	}

	public JabberUser getJabberUser() {
		return jabberUser;
	}

	public void setJabberUser(JabberUser u) {
		jabberUser = u;
	}
}
