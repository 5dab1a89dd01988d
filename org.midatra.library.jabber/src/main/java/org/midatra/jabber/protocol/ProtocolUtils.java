/*
 * Builds the tree of shareable libraries that one Jabber contact may see, and converts media
 * metadata to and from the attribute map of a MediaEntry. createLibrariesFor walks the top level
 * of the library tree and hands each shareable library to buildLibraryEntry, which recurses into
 * children. A library is included when isSharedForUser accepts it or when an included ancestor
 * turned the shared flag on. isSharedForUser compares the library's ACL with ids from
 * buildACLItemsForUser, which reads the live connection and roster in JabberService. getMediaEntry
 * and getMedia use the same attribute keys, so each reverses the other.
 */
package org.midatra.jabber.protocol;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.midatra.core.ShareMedia;
import org.midatra.jabber.library.JabberMedia;
import org.midatra.jabber.service.JabberService;
import org.midatra.jabber.utils.JabberUtils;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IShareableLibrary;
import org.midatra.libraries.acl.ACLEntry;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.libraries.tree.ITreeItem;

public class ProtocolUtils {
	static Logger logger = Logger.getLogger(ProtocolUtils.class);

	public static void sendLibrary(String jid) {

	}

	/**
	 * The libraries list is set only when the top level has children, so for an empty tree the
	 * root is returned without it being assigned; items that are not IShareableLibrary are
	 * skipped.
	 */
	public static LibrariesRoot createLibrariesFor(String jid) {

		LibrariesRoot root = new LibrariesRoot();
		List<ITreeItem> libs = ShareMedia.getInstance().getLibraryTree()
				.getTree().getChildren();
		if (libs != null && libs.size() > 0) {

			root.setLibraries(new ArrayList<LibraryEntry>());
			for (ITreeItem actual : libs) {
				if (actual instanceof IShareableLibrary) {
					LibraryEntry e = buildLibraryEntry(
							(IShareableLibrary) actual, jid, false);
					if (e != null) {
						root.getLibraries().add(e);
					}
				}
			}

		}

		return root;

	}

	/**
	 * Build library entry for selected library with entries for every children
	 * library recursively
	 * 
	 * @param shared
	 */
	private static LibraryEntry buildLibraryEntry(ILibrary library, String jid,
			boolean shared) {

		// A library that fails this test returns null and its children are never visited, so a
		// child shared by ACL under an unshared parent is left out.
		if (isSharedForUser(library, jid) || shared) {
			LibraryEntry entry = new LibraryEntry();
			entry.setLabel(library.getLabel());
			entry.setId(library.getId());
			// The cast holds because every caller passes an IShareableLibrary.
			entry.setType(((IShareableLibrary) library).getShareType());
			// share type 2 shares the whole subtree
			shared = (shared || ((IShareableLibrary) library).getShare() == 2);

			List<ITreeItem> libs = library.getChildren();
			if (libs != null && libs.size() > 0) {

				entry.setLibraries(new ArrayList<LibraryEntry>());
				for (ITreeItem actual : libs) {
					if (actual instanceof IShareableLibrary) {
						LibraryEntry e = buildLibraryEntry(
								(IShareableLibrary) actual, jid, shared);
						if (e != null) {
							entry.getLibraries().add(e);
						}
					}
				}

			}
			return entry;
		}

		return null;
	}

	/**
	 * Check if shareable library is shared for user with specified jid
	 */
	public static boolean isSharedForUser(ITreeItem item, String jid) {

		// Only share values 1 and 2 reach the ACL comparison; any other value returns false.
		if (item instanceof IShareableLibrary
				&& (((IShareableLibrary) item).getShare() == 1 || ((IShareableLibrary) item)
						.getShare() == 2)) {

			List<IACLItem> items = buildACLItemsForUser(jid);
			List<IACLItem> libraryItems = ((IShareableLibrary) item).getACL();

			// If there is common ACL entry between item and user it is accepted
			for (IACLItem userItem : items) {
				// One common item is enough; if the user list is empty, for example after a failed
				// roster lookup, the result is false.
				if (libraryItems.contains(userItem)) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Items come in a fixed order: the all-users entry, the contact's own entry, then one per
	 * roster group. A contact in two groups gives four items.
	 */
	public static List<IACLItem> buildACLItemsForUser(String jid) {
		String user = JabberUtils.getUser(jid);
		ArrayList<IACLItem> items = new ArrayList<IACLItem>();

		// If anything throws, such as a missing connection or a contact absent from the roster,
		// the error is logged and the items added so far are returned. A null roster entry stops
		// the loop after two items.
		try {
			String myUser = JabberUtils.getUser(JabberService.getInstance()
					.getConnection().getUser());

			// Add all jabber users
			RosterEntry r = JabberService.getInstance().getConnection()
					.getRoster().getEntry(user);
			ACLEntry allUsers = new ACLEntry();
			// The id includes the logged-in account, so the entry only matches ACLs made by this
			// account.
			allUsers.setId("jabber:" + myUser + ":alljabber");
			items.add(allUsers);

			// Create ACL for user jabber acl
			ACLEntry entry = new ACLEntry();
			entry.setId(JabberUtils.createACLId(myUser, user, false));
			items.add(entry);

			// Create ACL for all user local user groups (local jabber contacts
			// groups)
			for (RosterGroup rosterGroup : r.getGroups()) {
				entry = new ACLEntry();
				entry.setId(JabberUtils.createACLId(myUser, rosterGroup
						.getName(), true));
				items.add(entry);
			}

		} catch (Exception e) {
			logger.error(e, e);
		}

		return items;
	}

	/**
	 * On an exception the stack trace is printed and the entry is returned with only the
	 * attributes set so far.
	 */
	public static MediaEntry getMediaEntry(IMedia media) {
		MediaEntry entry = new MediaEntry();
		try {
			entry.setId(media.getId());

			entry.setAttributes(new HashMap<String, Object>());

			entry.getAttributes().put("path",
					media.getMetaAsString(44));
			entry.getAttributes().put("datetime",
					media.getMetaAsDate(1));
			entry.getAttributes().put("desc",
					media.getMetaAsString(43));
			entry.getAttributes().put("head",
					media.getMetaAsString(42));
			entry.getAttributes().put("name",
					media.getMetaAsString(254));
			entry.getAttributes().put("author",
					media.getMetaAsString(40));
			entry.getAttributes().put("height",
					media.getMetaAsInteger(5));
			entry.getAttributes().put("width",
					media.getMetaAsInteger(4));
			entry.getAttributes().put("size",
					media.getMetaAsInteger(51));
			entry.getAttributes().put("type",
					media.getMetaAsInteger(50));

		} catch (Exception e) {
			e.printStackTrace();

		}

		return entry;
	}

	/**
	 * The attributes map must be non-null; a missing key gives a null meta value.
	 */
	public static JabberMedia getMedia(MediaEntry entry) {
		JabberMedia media = new JabberMedia();

		media.setId(entry.getId());
		media.setMeta(44, (String) entry.getAttributes().get(
				"path"));
		media.setMeta(254, (String) entry.getAttributes().get(
				"name"));
		media.setMeta(40, (String) entry.getAttributes()
				.get("author"));
		media.setMeta(5, (Integer) entry.getAttributes()
				.get("height"));
		media.setMeta(4, (Integer) entry.getAttributes()
				.get("width"));
		media.setMeta(1, (Date) entry.getAttributes()
				.get("datetime"));
		media.setMeta(43, (String) entry
				.getAttributes().get("desc"));
		media.setMeta(42, (String) entry.getAttributes()
				.get("head"));
		media.setMeta(51, (Integer) entry.getAttributes()
				.get("size"));
		media.setMeta(50, (Integer) entry.getAttributes()
				.get("type"));

		return media;
	}

}
