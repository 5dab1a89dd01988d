/*
 * Checks the Jabber sharing rules in one process. A static setup starts a home and a local server
 * with the accounts alice and bob, then signs a service in as alice and puts bob in her roster
 * group Friends. The library test registers libraries in the shared tree and asks the protocol
 * helper which labels a given full address would receive. The other tests turn a media into its
 * protocol entry and back through XML, try a wrong password, open the preference page and the
 * add-contact wizard on fresh shells, and race two connects on one service.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.core.ShareMedia;
import org.midatra.gui.preferences.JabberPreferences;
import org.midatra.gui.wizards.jabber.add.JabberAddWizard;
import org.midatra.jabber.library.JabberMedia;
import org.midatra.jabber.protocol.LibraryEntry;
import org.midatra.jabber.protocol.MediaEntry;
import org.midatra.jabber.protocol.Protocol;
import org.midatra.jabber.protocol.ProtocolUtils;
import org.midatra.jabber.service.JabberService;
import org.midatra.libraries.acl.ACLEntry;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.libraries.impl.local.derby.DerbyLocalLibrary;
import org.midatra.libraries.impl.local.derby.DerbyLocalMedia;

/**
 * The rules the Jabber sharing rests on: which libraries a friend sees for each share mode and ACL
 * entry, the media attributes' round trip with their types, and a wrong password.
 */
public class JabberRulesTest {

	/**
	 * Set once in setUp and closed in tearDown; every test runs against this one signed-in
	 * session.
	 */
	static Prosody prosody;
	static JabberService jabber;

	@BeforeClass
	public static void setUp() throws Exception {
		Home.start();
		prosody = new Prosody("alice", "bob");
		jabber = new JabberService();
		jabber.connect(Prosody.DOMAIN);
		jabber.login("alice", "secret");
		// This roster entry is what puts bob in Friends, so the group:Friends entry below matches
		// him; carol gets no entry and so belongs to no group of alice.
		jabber.getConnection().getRoster().createEntry("bob@" + Prosody.DOMAIN, "Bob", new String[] { "Friends" });
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// The service disconnects before the server it is connected to is stopped.
		jabber.disconnect();
		prosody.stop();
	}

	/**
	 * Builds a local library whose id and label are both the label, with the given share value and
	 * one ACL entry per id, then adds it at the root of the shared tree, where the protocol helper
	 * looks. For example, "user:bob@" plus the domain becomes "jabber:alice@" plus domain, a
	 * colon, then that id. With no ids the list stays empty, as for "nobody".
	 */
	private static void library(String label, int share, String... acl) {
		DerbyLocalLibrary library = new DerbyLocalLibrary();
		library.setId(label);
		library.setLabel(label);
		library.setShare(share);
		List<IACLItem> items = new ArrayList<IACLItem>();
		for (String id : acl) {
			ACLEntry item = new ACLEntry();
			item.setId("jabber:alice@" + Prosody.DOMAIN + ":" + id);
			items.add(item);
		}
		library.setACL(items);
		ShareMedia.getInstance().getLibraryTree().addLibrary(ShareMedia.getInstance().getLibraryTree().getTree(), library);
	}

	/**
	 * Returns the labels the helper picks for the user's full address with resource "Share
	 * Media:home", sorted into natural order so the assertions do not depend on tree order.
	 */
	private static List<String> seenBy(String user) {
		List<String> labels = new ArrayList<String>();
		for (LibraryEntry entry : ProtocolUtils.createLibrariesFor(user + "@" + Prosody.DOMAIN + "/Share Media:home").getLibraries())
			labels.add(entry.getLabel());
		labels.sort(null);
		return labels;
	}

	@Test
	public void aFriendSeesTheLibrariesSharedWithHim() {
		// Six cases: share 2 with the everybody entry, share 1 for bob alone, for his group, and
		// for carol alone, share 0 even with the everybody entry, and share 1 with no entry at
		// all.
		library("all", 2, "alljabber");
		library("bob", 1, "user:bob@" + Prosody.DOMAIN);
		library("friends", 1, "group:Friends");
		library("carol", 1, "user:carol@" + Prosody.DOMAIN);
		library("none", 0, "alljabber");
		library("nobody", 1);
		// bob gets the everybody library and the two that name him or his group. carol, outside
		// Friends, gets the everybody library and her own. Share 0 and the empty ACL hide the rest
		// from both.
		assertEquals(Arrays.asList("all", "bob", "friends"), seenBy("bob"));
		assertEquals(Arrays.asList("all", "carol"), seenBy("carol"));
	}

	@Test
	public void mediaAttributesKeepTheirTypes() {
		// Six values are set by number, mixing strings, a Date and integers, the last of them
		// zero.
		DerbyLocalMedia media = new DerbyLocalMedia();
		media.setId("m1");
		media.setAbsolutePath("/photos/sea.jpg");
		media.setMeta(254, "sea.jpg");
		media.setMeta(1, new Date(1241172000000L));
		media.setMeta(43, "Sea and sun");
		media.setMeta(4, 640);
		media.setMeta(51, 12345);
		media.setMeta(50, 0);
		Protocol protocol = new Protocol();
		// Round trip: media to protocol entry, entry to XML, XML back to an entry, and entry to a
		// Jabber media. The values read back must keep their Date and Integer types.
		MediaEntry entry = (MediaEntry) protocol.fromXML(protocol.toXML(ProtocolUtils.getMediaEntry(media)));
		JabberMedia copy = ProtocolUtils.getMedia(entry);
		assertEquals("m1", copy.getId());
		// The absolute path comes back as a value under its own number, not through a path getter.
		assertEquals("/photos/sea.jpg", copy.getMetaAsString(44));
		assertEquals(new Date(1241172000000L), copy.getMetaAsDate(1));
		assertEquals("Sea and sun", copy.getMetaAsString(43));
		// getMetaData is compared with an Integer, so the same digits as a String would fail.
		assertEquals(Integer.valueOf(640), copy.getMetaData(4));
		assertEquals(Integer.valueOf(12345), copy.getMetaAsInteger(51));
		// a number the media does not have stays without value
		assertNull(copy.getMetaData(5));
		assertNull(copy.getMetaAsString(42));
	}

	@Test
	public void aWrongPasswordLeavesTheConnectionUnauthenticated() throws Exception {
		// A separate service, so alice's shared session stays signed in for the other tests.
		JabberService other = new JabberService();
		other.connect(Prosody.DOMAIN);
		try {
			other.login("bob", "wrong");
			fail("signed in with a wrong password");
		} catch (Exception e) {
			// The login must throw, and the connection must then not report itself authenticated;
			// the finally block disconnects in both outcomes.
			assertFalse(other.isAuthenticated());
		} finally {
			other.disconnect();
		}
	}

	@Test
	public void withoutAnAccountThePreferencePageOpensEmpty() throws Exception {
		JabberPreferences page = new JabberPreferences();
		page.createControl(new Shell(Display.getDefault()));
		// Every Text the helper collects under the page's control must be empty.
		for (Object text : Program.texts(page.getControl(), new ArrayList<Object>()))
			assertEquals("", ((Text) text).getText());
	}

	@Test
	public void theAddContactWizardFinishesOnlyWithAnId() throws Exception {
		JabberAddWizard wizard = new JabberAddWizard();
		WizardDialog dialog = new WizardDialog(new Shell(Display.getDefault()), wizard);
		dialog.create();
		// With the id field empty the wizard may not finish; typing an address into the first Text
		// of its first page must enable it.
		assertFalse(wizard.canFinish());
		((Text) Program.texts(wizard.getPages()[0].getControl(), new ArrayList<Object>()).get(0)).setText("bob@" + Prosody.DOMAIN);
		assertTrue(wizard.canFinish());
		dialog.close();
	}

	@Test
	public void connectsStartedTogetherMakeOneConnection() throws Exception {
		// as the first start's wizard and the start itself each start a connect job
		JabberService other = new JabberService();
		// A thread-safe list, because the creation listener may be called from either pool thread.
		List<XMPPConnection> made = new CopyOnWriteArrayList<XMPPConnection>();
		ConnectionCreationListener counter = connection -> made.add(connection);
		XMPPConnection.addConnectionCreationListener(counter);
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			// Two identical connect tasks are started together on two threads; get() rethrows a
			// failure from either one.
			for (Future<Object> connect : threads.invokeAll(Collections.nCopies(2, () -> {
				other.connect(Prosody.DOMAIN);
				return null;
			})))
				connect.get();
			// Exactly one XMPPConnection may be created, so the second connect has to share the
			// first's connection rather than open its own.
			assertEquals(1, made.size());
		} finally {
			// The listener is registered statically on XMPPConnection, so it is removed before
			// later tests can feed it; every connection that was made is closed.
			XMPPConnection.removeConnectionCreationListener(counter);
			threads.shutdown();
			for (XMPPConnection connection : made)
				connection.disconnect();
		}
	}
}
