package org.midatra.jabber.library;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jivesoftware.smack.packet.Presence;
import org.midatra.core.ShareMedia;
import org.midatra.gui.images.SharedUIImages;
import org.midatra.jabber.protocol.LibrariesRoot;
import org.midatra.jabber.protocol.LibraryEntry;
import org.midatra.jabber.protocol.Protocol;
import org.midatra.jabber.service.JabberService;
import org.midatra.jabber.utils.JabberUtils;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.impl.multi.MultiLibrary;
import org.midatra.libraries.tree.ITreeItem;

/**
 * A friend of the roster, with the libraries the friend shares with us as JabberLibrary children.
 * It is available while the friend runs Share Media, i.e. has a "Share Media:" resource online.
 */
public class JabberUser extends MultiLibrary {

	static Logger logger = Logger.getLogger(JabberUser.class);

	public static final String PREFIX = "jabber=";

	private String jabberId;

	private boolean available = false;

	public JabberUser(ITreeItem parent, String jabberId) {
		super(parent);
		this.jabberId = jabberId;
		treeId = getLibraryIdForUser(jabberId);
		label = jabberId;
	}

	public static String getLibraryIdForUser(String jabberId) {
		return PREFIX + jabberId;
	}

	/**
	 * The bare JID of the friend.
	 */
	public String getJabberId() {
		return jabberId;
	}

	public org.eclipse.swt.graphics.Image getImage() {
		return SharedUIImages.getInstance().jabber_16;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getUserName() {
		return jabberId;
	}

	/**
	 * The full JID of the friend's Share Media, or null when it is not online.
	 */
	public String getShareMediaJid() {
		try {
			Iterator<Presence> presences = JabberService.getInstance().getConnection().getRoster().getPresences(jabberId);
			while (presences.hasNext()) {
				Presence presence = presences.next();
				if (presence.isAvailable() && presence.getFrom() != null
						&& JabberService.getInstance().isShareMedia(JabberUtils.getResource(presence.getFrom())))
					return presence.getFrom();
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	/**
	 * Follows the friend's presence; coming online loads the shared libraries.
	 */
	public void updateAvailability() {
		boolean now = getShareMediaJid() != null;
		if (now != available) {
			available = now;
			if (!available) {
				notifyLibraryStateListeners();
				return;
			}
			// the answer comes through the thread that tells of the presence, so it is waited for
			// in another
			new Thread("Share Media libraries") {
				public void run() {
					try {
						startup();
					} catch (Exception e) {
						logger.error(e, e);
					}
					notifyLibraryStateListeners();
				}
			}.start();
		}
	}

	/**
	 * Asks the friend for the libraries shared with us and shows them as children.
	 */
	public void startup() throws Exception {
		available = getShareMediaJid() != null;
		if (!available)
			return;
		LibrariesRoot root = Protocol.getInstance().getUserLibraries(this);
		if (root == null)
			return;
		for (ILibrary library : new ArrayList<ILibrary>(getLibraries()))
			ShareMedia.getInstance().getLibraryTree().removeLibrary(library);
		List<ILibrary> libraries = new ArrayList<ILibrary>();
		addLibraries(this, root.getLibraries(), libraries);
		setLibraries(libraries);
		ShareMedia.getInstance().getLibraryTree().changed();
	}

	private void addLibraries(ITreeItem parent, List<LibraryEntry> entries, List<ILibrary> libraries) throws Exception {
		if (entries == null)
			return;
		for (LibraryEntry entry : entries) {
			JabberLibrary library = new JabberLibrary(parent, JabberService.getInstance().getDbPath(), entry.getId(), jabberId,
					entry.getLabel());
			library.setJabberUser(this);
			library.startup();
			ShareMedia.getInstance().getLibraryTree().addLibrary(parent, library);
			libraries.add(library);
			addLibraries(library, entry.getLibraries(), libraries);
		}
	}

	/**
	 * Loads the shared libraries again, then their media.
	 */
	public void refresh(IProgressMonitor monitor) {
		try {
			startup();
		} catch (Exception e) {
			logger.error(e, e);
		}
		super.refresh(monitor);
	}
}
