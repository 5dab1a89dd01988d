package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.midatra.stubs.flickr.FlickrStandIn;

/**
 * J15 in the running program, against the Flickr stand-in reached as the HTTP proxy: the wizard's
 * authorisation and user name, the user's photos with their thumbnails and larger images, an
 * unknown user, and the library again after a restart.
 */
public class FlickrTest {

	@Test
	public void flickrLibraryOfAUsersPhotos() throws Exception {
		File users = Files.createTempDirectory("flickr").toFile();
		new File(users, "alice").mkdir();
		new File(users, "bob").mkdir();
		Photos.jpeg(new File(users, "alice/beach.jpg"), 64, 48, null, null, null);
		Photos.jpeg(new File(users, "alice/hill.jpg"), 48, 64, null, null, null);
		Photos.jpeg(new File(users, "bob/cat.jpg"), 32, 32, null, null, null);
		FlickrStandIn standIn = new FlickrStandIn(0, users, "YOUR_FLICKR_API_KEY", "YOUR_FLICKR_SHARED_SECRET");
		try {
			File home = Files.createTempDirectory("sharemedia").toFile();
			String port = String.valueOf(standIn.getPort());
			// Both runs get the same home folder, so the second sees what the first stored; each
			// must end with exit status 0.
			assertEquals(0, Program.runInNewJvm(FirstStart.class, home.getPath(), port));
			assertEquals(0, Program.runInNewJvm(SecondStart.class, home.getPath(), port));
		} finally {
			standIn.stop();
		}
	}

	static Program start(String[] args) throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", args[1]);
		Program program = new Program(new File(args[0]));
		program.start();
		return program;
	}

	/**
	 * The Flickr libraries at the top of the tree.
	 */
	static List<Object> libraries(Program program) throws Exception {
		Object tree = Program.call(Program.call(program.type("org.midatra", "org.midatra.core.ShareMedia"), "getInstance"),
				"getLibraryTree");
		List<Object> libraries = new ArrayList<Object>();
		for (Object item : (List<?>) Program.call(Program.call(tree, "getTree"), "getChildren")) {
			// Libraries are picked by their class's simple name, so other entries at the top of
			// the tree are skipped and the list keeps the tree's order.
			if (item.getClass().getSimpleName().equals("FlickrMetaLibrary"))
				libraries.add(item);
		}
		return libraries;
	}

	/**
	 * The number of photos of the library, once its album has been refreshed.
	 */
	static int count(Object library) throws Exception {
		List<?> albums = (List<?>) Program.call(library, "getLibraries");
		// Gives -1 while the library has no album yet, so a wait for 0 is met only once an empty
		// album exists; for alice, 2 means both of her photos are counted.
		return albums.isEmpty() ? -1 : (Integer) Program.call(albums.get(0), "countMedia", null, null);
	}

	public static class FirstStart {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		static void wizard(final Program program, final String user, final String name) throws Exception {
			program.ui(() -> {
				Object wizard = Program.call(program.type("org.midatra", "org.midatra.utils.PlatformUtils"), "createExecutable",
						"org.midatra.libraryWizards", "org.midatra.library.flickr.wizard", "className");
				Object shell = Program.call(program.workbench("getActiveWorkbenchWindow"), "getShell");
				Object dialog = program.type("org.eclipse.jface", "org.eclipse.jface.wizard.WizardDialog").getConstructors()[0]
						.newInstance(shell, wizard);
				Program.call(dialog, "create");
				Object page = ((Object[]) Program.call(wizard, "getPages"))[0];
				Program.call(ViewerTest.field(page, "authoriseButton"), "notifyListeners", 4, null);
				// the browser shows the stand-in's authorisation page
				URL authorisation = (URL) Program.call(Program.call(ViewerTest.field(page, "flickrConnection"), "getAuthenticationUrl"),
						"toURL");
				try (InputStream in = authorisation.openStream()) {
					assertEquals(true, new String(in.readAllBytes()).contains("may now read your photos"));
				}
				Program.call(ViewerTest.field(page, "completeButton"), "notifyListeners", 4, null);
				assertEquals("Authorised", Program.call(ViewerTest.field(page, "statusLabel"), "getText"));
				// The first text field of the page takes the library name and the second the
				// Flickr user name.
				List<Object> texts = Program.texts(Program.call(page, "getControl"), new ArrayList<Object>());
				Program.call(texts.get(0), "setText", name);
				Program.call(texts.get(1), "setText", user);
				assertEquals(true, Program.call(wizard, "performFinish"));
				Program.call(dialog, "close");
				return null;
			});
		}

		static Object run(String[] args) throws Exception {
			final Program program = start(args);
			wizard(program, "alice", "Alice");
			wizard(program, "nobody", "Nobody");
			// Index 0 is expected to be alice's library, with 2 photos, and index 1 the library of
			// nobody, with an empty album.
			GalleryTest.await(program, () -> count(libraries(program).get(0)) == 2 && count(libraries(program).get(1)) == 0);
			Object album = ((List<?>) Program.call(libraries(program).get(0), "getLibraries")).get(0);
			for (Object id : (List<?>) Program.call(album, "selectMedia", null, null, -1, false)) {
				final Object media = Program.call(album, "getMedia", id);
				// a thumbnail not yet downloaded is fetched, and there the next time
				GalleryTest.await(program, () -> Program.call(media, "getImage", 0) != null);
				// Once the thumbnail (image 0) is there, image 1 must be returned at once, without
				// waiting.
				assertNotNull(Program.call(media, "getImage", 1));
			}
			program.stop();
			return null;
		}
	}

	public static class SecondStart {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		static Object run(String[] args) throws Exception {
			final Program program = start(args);
			// Exactly two Flickr libraries must come back from the stored state, the first
			// labelled Alice, and its album must again reach two photos.
			assertEquals(2, libraries(program).size());
			assertEquals("Alice", Program.call(libraries(program).get(0), "getLabel"));
			GalleryTest.await(program, () -> count(libraries(program).get(0)) == 2);
			program.stop();
			return null;
		}
	}
}
