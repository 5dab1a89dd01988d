/*
 * Runs two copies of the program as separate JVM processes, one for Alice and one for Bob, against
 * one local server, and passes when both exit with code zero. Each process gets a fresh home whose
 * settings turn Jabber on for its user, and it drives the program through Program's reflective
 * calls and UI runs. The two sides keep step through files in one temp folder: Alice creates
 * "ready" once her library is shared, and Bob creates "done" after his disconnect, which Alice
 * waits for before she stops. Dialogs raised by the other side are answered by their title, and
 * every cross-process condition is polled with await.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * J14 against the local XMPP server: two programs, Alice sharing a library with everybody and Bob
 * asking for her as a contact; once she accepts, Bob sees her online with just that library,
 * browses its photos and fetches their images, they chat, and a disconnect removes the friends.
 */
public class JabberTest {

	@Test
	public void twoFriendsShareALibraryAndChat() throws Exception {
		// One server holds both accounts; it is stopped in finally even when a process fails or
		// hangs up the asserts.
		Prosody prosody = new Prosody("alice", "bob");
		try {
			// "done" lives in a fresh temp folder, and "ready" is later created beside it, so both
			// processes watch the same folder.
			File done = new File(Files.createTempDirectory("jabber").toFile(), "done");
			Process alice = start(Alice.class, "alice", done);
			Process bob = start(Bob.class, "bob", done);
			// Bob is awaited first; Alice cannot finish before him, since she waits for the "done"
			// file he creates.
			assertEquals(0, bob.waitFor());
			assertEquals(0, alice.waitFor());
		} finally {
			prosody.stop();
		}
	}

	/**
	 * Starts the given class's main in a new JVM with this JVM's class path and launcher.dir,
	 * passing the new home as args[0] and the done file as args[1]; inheritIO sends its output to
	 * this console.
	 */
	private static Process start(Class<?> main, String user, File done) throws Exception {
		File home = Files.createTempDirectory("sharemedia").toFile();
		// The password is written Base64-encoded; the server, the resource "home" and a display
		// name equal to the login complete the account.
		Files.write(new File(home, "settings.properties").toPath(), ("jabber.enable=true\njabber.login=" + user
				+ "\njabber.password=" + Base64.getEncoder().encodeToString("secret".getBytes()) + "\njabber.server="
				+ Prosody.DOMAIN + "\njabber.resource=home\njabber.name=" + user + "\n").getBytes());
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System
				.getProperty("java.class.path"), "-Dlauncher.dir=" + System.getProperty("launcher.dir"), main.getName(), home
				.getPath(), done.getPath()));
		return new ProcessBuilder(command).inheritIO().start();
	}

	static Object jabber(Program program) throws Exception {
		// The running program's JabberService singleton, looked up by bundle and class name
		// through that program.
		return Program.call(program.type("org.midatra.library.jabber", "org.midatra.jabber.service.JabberService"), "getInstance");
	}

	static Object tree(Program program) throws Exception {
		return Program.call(Program.call(program.type("org.midatra", "org.midatra.core.ShareMedia"), "getInstance"),
				"getLibraryTree");
	}

	/**
	 * Waits until the condition holds, off the UI thread, for at most two minutes.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		// Up to 1200 checks 100 ms apart, 1200 × 100 ms = 120 s. The loop stops at the first true
		// result, and holds keeps that last result for the assert.
		boolean holds = false;
		for (int i = 0; i < 1200 && !(holds = condition.call()); i++)
			Thread.sleep(100);
		assertTrue(holds);
	}

	/**
	 * Presses the first button of the message dialog with that title, once it shows.
	 */
	static void answer(final Program program, final String title) throws Exception {
		// The search runs on the UI thread, as SWT widgets may only be read there, and await
		// repeats it until a shell with the title appears; the shell's data is called as the
		// dialog, pressing its button 0.
		await(() -> program.ui(() -> {
			for (Object shell : (Object[]) Program.call(program.workbench("getDisplay"), "getShells")) {
				if (title.equals(Program.call(shell, "getText"))) {
					Program.call(Program.call(shell, "getData"), "buttonPressed", 0);
					return true;
				}
			}
			return false;
		}));
	}

	public static class Alice {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		static Object run(String[] args) throws Exception {
			// Two photos go into a temp folder, one with a date and two strings, the other with a
			// single string, and GalleryTest makes a library of them.
			File photos = Files.createTempDirectory("photos").toFile();
			Photos.jpeg(new File(photos, "sea.jpg"), 64, 48, new GregorianCalendar(2009, Calendar.MAY, 1).getTime(), "Sea and sun",
					"Holidays");
			Photos.jpeg(new File(photos, "cake.jpg"), 48, 64, null, "Cake", null);
			final Program program = new Program(new File(args[0]));
			program.start();
			// Nothing is shared before the service is signed in.
			await(() -> (Boolean) Program.call(jabber(program), "isAuthenticated"));
			final Object shared = GalleryTest.library(program, photos);
			// A second library left at its default share, so Bob's check that he sees exactly one
			// library also shows this one stays hidden.
			Object hidden = program.type("org.midatra.library.local", "org.midatra.libraries.impl.local.derby.DerbyLocalLibrary")
					.getDeclaredConstructor().newInstance();
			Program.call(hidden, "setId", "hidden");
			Program.call(hidden, "setLabel", "Hidden");
			Program.call(tree(program), "addLibrary", Program.call(tree(program), "getTree"), hidden);
			// the library is shared with everybody in the share dialog
			program.ui(() -> {
				Class<?> handler = program.type("org.midatra.sharing.ui", "org.midatra.sharing.ui.handlers.ShareLibraryHandler");
				Class<?> dialogType = program.type("org.midatra.sharing.ui",
						"org.midatra.sharing.ui.handlers.ShareLibraryHandler$ShareDialog");
				Object shell = Program.call(program.workbench("getActiveWorkbenchWindow"), "getShell");
				// The dialog gets the workbench shell, the library and the handler's ACL items,
				// and opens without blocking so this UI run keeps control.
				Object dialog = dialogType.getConstructors()[0].newInstance(shell, shared, Program.call(handler, "getACLItems"));
				Program.call(dialog, "setBlockOnOpen", false);
				Program.call(dialog, "open");
				// The mode radio buttons are a private field; moving the selection from the first
				// to the second and pressing OK gives the share value 2 checked below.
				Field modes = dialogType.getDeclaredField("modes");
				modes.setAccessible(true);
				Object[] buttons = (Object[]) modes.get(dialog);
				Program.call(buttons[0], "setSelection", false);
				Program.call(buttons[1], "setSelection", true);
				Program.call(dialog, "okPressed");
				return null;
			});
			assertEquals(2, Program.call(shared, "getShare"));
			// Tells Bob, through the shared folder, that the share is in place.
			new File(new File(args[1]).getParentFile(), "ready").createNewFile();
			// Bob asks: he may see us, and we add him back
			answer(program, "Authorisation");
			answer(program, "Add a contact");
			// his message shows in the chat view
			await(() -> program.ui(() -> {
				Object page = Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage");
				Object reference = Program.call(page, "findViewReference", "org.midatra.jabber.chat", "bob@" + Prosody.DOMAIN);
				return reference != null && String.valueOf(Program.call(Program.call(reference, "getView", false),
						"getHistory")).contains("Hello Alice");
			}));
			// Alice stays up until Bob has done his checks and his disconnect.
			await(() -> new File(args[1]).exists());
			program.stop();
			return null;
		}
	}

	public static class Bob {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		/**
		 * Alice's item in Bob's tree, under "jabber=" plus her address; the final check expects
		 * null once he is disconnected.
		 */
		static Object friend(Program program) throws Exception {
			return Program.call(tree(program), "getTreeItem", "jabber=alice@" + Prosody.DOMAIN);
		}

		static Object run(String[] args) throws Exception {
			final Program program = new Program(new File(args[0]));
			program.start();
			await(() -> (Boolean) Program.call(jabber(program), "isAuthenticated"));
			// Alice is online and shares her library
			await(() -> new File(new File(args[1]).getParentFile(), "ready").exists());
			program.ui(() -> {
				// Alice is added through the same wizard a user gets: her address goes into the
				// first Text, canFinish must then be true, and performFinish runs before the
				// dialog closes.
				Object wizard = program.type("org.midatra.library.jabber", "org.midatra.gui.wizards.jabber.add.JabberAddWizard")
						.getDeclaredConstructor().newInstance();
				Object shell = Program.call(program.workbench("getActiveWorkbenchWindow"), "getShell");
				Object dialog = program.type("org.eclipse.jface", "org.eclipse.jface.wizard.WizardDialog").getConstructors()[0]
						.newInstance(shell, wizard);
				Program.call(dialog, "create");
				List<Object> texts = Program.texts(Program.call(((Object[]) Program.call(wizard, "getPages"))[0], "getControl"),
						new ArrayList<Object>());
				Program.call(texts.get(0), "setText", "alice@" + Prosody.DOMAIN);
				assertTrue((Boolean) Program.call(wizard, "canFinish"));
				Program.call(wizard, "performFinish");
				Program.call(dialog, "close");
				return null;
			});
			// Alice accepts: she is online, with just the library she shares
			await(() -> friend(program) != null && (Boolean) Program.call(friend(program), "isAvailable")
					&& ((List<?>) Program.call(friend(program), "getLibraries")).size() == 1);
			Object library = ((List<?>) Program.call(friend(program), "getLibraries")).get(0);
			assertEquals("Photos", Program.call(library, "getLabel"));
			// The library is refreshed before it is counted; it must hold both photos.
			Program.call(library, "refresh", (Object) null);
			assertEquals(2, Program.call(library, "countMedia", null, null));
			Object sea = null;
			// The ids are searched for sea.jpg by its name value, since their order is not
			// asserted.
			for (Object id : (List<?>) Program.call(library, "selectMedia", null, null, -1, false)) {
				Object media = Program.call(library, "getMedia", id);
				if ("sea.jpg".equals(Program.call(media, "getMetaAsString", 254)))
					sea = media;
			}
			assertEquals("Sea and sun", Program.call(sea, "getMetaAsString", 43));
			assertEquals("Holidays", Program.call(sea, "getMetaAsString", 42));
			// 64 is the first size Alice passed when she wrote sea.jpg.
			assertEquals(64, Program.call(sea, "getMetaAsInteger", 4));
			// The image for definition 0 and the data for definition 4 both come from Alice; more
			// than 1000 bytes shows that real image data arrived.
			assertNotNull(Program.call(sea, "getImage", 0));
			try (InputStream file = (InputStream) Program.call(sea, "getImageData", 4)) {
				assertTrue(file.readAllBytes().length > 1000);
			}
			// a chat message to Alice
			program.ui(() -> {
				Object page = Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage");
				// The chat view opens for Alice's address; its private input field is filled, and
				// send is called on the view.
				Object chat = Program.call(page, "showView", "org.midatra.jabber.chat", "alice@" + Prosody.DOMAIN, 1);
				Field input = chat.getClass().getDeclaredField("input");
				input.setAccessible(true);
				Program.call(input.get(chat), "setText", "Hello Alice");
				Program.call(chat, "send");
				return null;
			});
			// Alice added us back: she may see us, and is a contact already
			answer(program, "Authorisation");
			answer(program, "Add a contact");
			// Leaves two seconds for the last exchange to settle before disconnecting.
			Thread.sleep(2000);
			// a disconnect takes the friends out of the tree
			Program.call(jabber(program), "disconnect");
			// Both the jabberroot item and Alice's item must leave the tree.
			await(() -> Program.call(tree(program), "getTreeItem", "jabberroot") == null && friend(program) == null);
			// "done" lets Alice stop now that the disconnect has been checked.
			new File(args[1]).createNewFile();
			program.stop();
			return null;
		}
	}
}
