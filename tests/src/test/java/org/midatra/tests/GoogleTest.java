/*
 * Tests a Google (Picasa Web) library in two runs of the program against a PicasaStandIn that
 * serves a temporary users folder. The test lays out user carol's folder: three albums, a password
 * file, a properties file that makes Secret private with a key, and four JPEGs. FirstStart and
 * SecondStart then run in separate JVMs that share one home folder, so the second run sees only
 * what the first one stored. The helpers library, albums, album and photo find things in the
 * library tree by reflection, and runJob schedules a job and waits for it to end.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.midatra.stubs.picasa.PicasaStandIn;

/**
 * J16 in the running program, against the Picasa Web stand-in: the wizard (an unknown user is
 * refused), the public albums with their photos and a private one from its link, a new album, an
 * upload, an edit, a delete, the album's web page, and all of it again after a restart.
 */
public class GoogleTest {

	@Test
	public void picasaLibraryAlbumsAndPhotos() throws Exception {
		File users = Files.createTempDirectory("picasa").toFile();
		File carol = new File(users, "carol");
		// Each album is a folder under carol's folder.
		for (String album : new String[] { "Sea", "Hills", "Secret" })
			new File(carol, album).mkdirs();
		// This password is the one the wizard types as its third text.
		Files.write(new File(carol, ".password").toPath(), "secret".getBytes());
		Properties secret = new Properties();
		// Secret is marked private with key K42, and the link typed into the wizard carries the
		// same key as authkey.
		secret.setProperty("access", "private");
		secret.setProperty("key", "K42");
		try (FileOutputStream out = new FileOutputStream(new File(carol, "Secret/.album.properties"))) {
			secret.store(out, null);
		}
		Photos.jpeg(new File(carol, "Sea/wave.jpg"), 64, 48, null, null, null);
		Photos.jpeg(new File(carol, "Sea/sand.jpg"), 64, 48, null, null, null);
		Photos.jpeg(new File(carol, "Hills/hill.jpg"), 48, 64, null, null, null);
		Photos.jpeg(new File(carol, "Secret/key.jpg"), 32, 32, null, null, null);
		PicasaStandIn standIn = new PicasaStandIn(0, users);
		try {
			File home = Files.createTempDirectory("sharemedia").toFile();
			// Both JVMs get the same home and the server's getBase address. The finally block
			// stops the server even when a run fails.
			assertEquals(0, Program.runInNewJvm(FirstStart.class, home.getPath(), standIn.getBase()));
			assertEquals(0, Program.runInNewJvm(SecondStart.class, home.getPath(), standIn.getBase()));
		} finally {
			standIn.stop();
		}
	}

	static Program start(String[] args) throws Exception {
		// The picasaweb.url property is set before Program.start, so it is in place from the
		// program's start.
		System.setProperty("picasaweb.url", args[1]);
		Program program = new Program(new File(args[0]));
		program.start();
		return program;
	}

	static Object library(Program program) throws Exception {
		Object tree = Program.call(Program.call(program.type("org.midatra", "org.midatra.core.ShareMedia"), "getInstance"),
				"getLibraryTree");
		// The library is looked up by tree item id "google:carol". The wait in FirstStart checks
		// for null before the wizard has added it.
		return Program.call(tree, "getTreeItem", "google:carol");
	}

	/**
	 * The label and photo count of each album of the library.
	 */
	static String albums(Program program) throws Exception {
		List<String> albums = new ArrayList<String>();
		// Each entry reads label=count. Sorting gives a fixed order, for example "[Hills=1, Sea=2,
		// Secret=1]".
		for (Object album : (List<?>) Program.call(library(program), "getChildren"))
			albums.add(Program.call(album, "getLabel") + "=" + Program.call(album, "countMedia", null, null));
		albums.sort(null);
		return albums.toString();
	}

	static Object album(Program program, String label) throws Exception {
		for (Object album : (List<?>) Program.call(library(program), "getChildren")) {
			if (label.equals(Program.call(album, "getLabel")))
				return album;
		}
		throw new IllegalStateException(label);
	}

	static Object photo(Object album, String title) throws Exception {
		// selectMedia with these arguments lists every id in the album. A media matches when its
		// meta 254 equals the given title, which callers pass as file names.
		for (Object id : (List<?>) Program.call(album, "selectMedia", null, null, -1, false)) {
			Object media = Program.call(album, "getMedia", id);
			if (title.equals(Program.call(media, "getMetaAsString", 254)))
				return media;
		}
		throw new IllegalStateException(title);
	}

	static void runJob(Object job) throws Exception {
		Program.call(job, "schedule");
		Program.call(job, "join");
	}

	public static class FirstStart {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		/**
		 * Opens the wizard in a dialog and types the texts in the fields of its first page.
		 */
		static Object dialog(Program program, Object wizard, String... texts) throws Exception {
			// create builds the pages' controls, so getControl has fields to collect. Texts go
			// into the fields in the order Program.texts lists them, and any fields past the texts
			// stay as they were.
			Object shell = Program.call(program.workbench("getActiveWorkbenchWindow"), "getShell");
			Object dialog = program.type("org.eclipse.jface", "org.eclipse.jface.wizard.WizardDialog").getConstructors()[0]
					.newInstance(shell, wizard);
			Program.call(dialog, "create");
			Object page = ((Object[]) Program.call(wizard, "getPages"))[0];
			List<Object> fields = Program.texts(Program.call(page, "getControl"), new ArrayList<Object>());
			for (int i = 0; i < texts.length; i++)
				Program.call(fields.get(i), "setText", texts[i]);
			return dialog;
		}

		static boolean wizard(final Program program, final String user, final String link) throws Exception {
			return program.ui(() -> {
				// The wizard is created from the org.midatra.libraryWizards extension with id
				// org.midatra.library.google.wizard, using its className attribute.
				Object wizard = Program.call(program.type("org.midatra", "org.midatra.utils.PlatformUtils"), "createExecutable",
						"org.midatra.libraryWizards", "org.midatra.library.google.wizard", "className");
				// The texts are the link, the user and the password, in the field order of the
				// wizard's first page.
				Object dialog = dialog(program, wizard, link, user, "secret");
				boolean finished = (Boolean) Program.call(wizard, "performFinish");
				Program.call(dialog, "close");
				return finished;
			});
		}

		static Object run(String[] args) throws Exception {
			final Program program = start(args);
			// With user "nobody" and an empty link, performFinish returns false.
			assertEquals(false, wizard(program, "nobody", ""));
			// The album link with authkey=K42 is what brings the private Secret album into the
			// library, so it is counted as Secret=1.
			assertTrue(wizard(program, "carol", args[1] + "/carol/Secret?authkey=K42"));
			GalleryTest.await(program, () -> library(program) != null
					&& albums(program).equals("[Hills=1, Sea=2, Secret=1]"));
			Object sea = album(program, "Sea");
			// The image is fetched at argument 1 and must not be null.
			assertNotNull(Program.call(photo(sea, "wave.jpg"), "getImage", 1));
			// the library shows the thumbnails of all its albums' photos
			program.ui(() -> {
				GalleryTest.select(program, "ShareMedia.LibrariesView", library(program));
				return null;
			});
			// The map holds 4 thumbnails, the photos of all albums together: 2 in Sea, 1 in Hills
			// and 1 in Secret.
			GalleryTest.await(program, () -> ((Map<?, ?>) ViewerTest.field(Program.call(GalleryTest.view(program,
					"ShareMedia.LibraryView2"), "getCurrentView"), "thumbnails")).size() == 4);

			// a new album made in its wizard, whose page keeps its heading, a photo dropped on it, edited,
			// and deleted
			program.ui(() -> {
				Object handler = program.type("org.midatra.library.google", "org.midatra.libraries.google.CreateAlbumHandler")
						.getDeclaredConstructor().newInstance();
				// AlbumWizard is an inner class, so its first constructor takes the handler as the
				// outer instance, then the library. It is made accessible before use.
				java.lang.reflect.Constructor<?> constructor = program.type("org.midatra.library.google",
						"org.midatra.libraries.google.CreateAlbumHandler$AlbumWizard").getDeclaredConstructors()[0];
				constructor.setAccessible(true);
				Object wizard = constructor.newInstance(handler, library(program));
				Object dialog = dialog(program, wizard, "Trip 2010", "Our trip");
				assertEquals("Create Picasa album", Program.call(((Object[]) Program.call(wizard, "getPages"))[0], "getTitle"));
				assertTrue((Boolean) Program.call(wizard, "performFinish"));
				Program.call(dialog, "close");
				return null;
			});
			// The new album shows as a child of the library only after this refresh job, with a
			// count of 0.
			runJob(program.type("org.midatra", "org.midatra.jobs.RefreshLibraryJob").getConstructors()[0].newInstance(
					library(program)));
			GalleryTest.await(program, () -> albums(program).contains("Trip 2010=0"));
			File drop = Files.createTempDirectory("drop").toFile();
			Photos.jpeg(new File(drop, "road.jpg"), 40, 30, null, "The road", null);
			Collection<?> local = (Collection<?>) Program.call(program.type("org.midatra", "org.midatra.utils.FileUtils"),
					"getLocalFilesFromPath", drop.getPath());
			// Each dropped file's metadata is refreshed before the AddJob. The upload must then
			// still carry "The road" under meta 43.
			for (Object media : local)
				Program.call(media, "refreshMetadata");
			final Object trip = album(program, "Trip 2010");
			runJob(program.type("org.midatra", "org.midatra.jobs.AddJob").getConstructors()[0].newInstance(trip,
					new ArrayList<Object>(local)));
			GalleryTest.await(program, () -> (Integer) Program.call(trip, "countMedia", null, null) == 1);
			Object road = photo(trip, "road.jpg");
			assertEquals("The road", Program.call(road, "getMetaAsString", 43));
			Program.call(road, "setMeta", 43, "The long road");
			// SaveJob takes a list of media. The wait fetches the photo again until it reads the
			// edited text.
			runJob(program.type("org.midatra", "org.midatra.jobs.SaveJob").getConstructors()[0].newInstance(Arrays
					.asList(road)));
			GalleryTest.await(program, () -> "The long road".equals(Program.call(photo(trip, "road.jpg"), "getMetaAsString", 43)));
			Program.call(trip, "deleteMedia", photo(trip, "road.jpg"), null);
			GalleryTest.await(program, () -> (Integer) Program.call(trip, "countMedia", null, null) == 0);
			Object jobs = Program.call(program.type("org.eclipse.core.jobs", "org.eclipse.core.runtime.jobs.Job"), "getJobManager");
			// find(null) returns all jobs. Every RefreshLibraryJob still running is joined, so
			// none is left when the cancelled refresh starts. find is invoked through getMethod
			// with parameter type Object because its argument is null.
			for (Object job : (Object[]) jobs.getClass().getMethod("find", Object.class).invoke(jobs, (Object) null)) {
				if (job.getClass().getSimpleName().equals("RefreshLibraryJob"))
					Program.call(job, "join");
			}
			// a refresh cancelled while it loads, and the save of a photo deleted meanwhile, leave the
			// library and its albums telling their changes
			Object cancelled = program.type("org.eclipse.equinox.common", "org.eclipse.core.runtime.NullProgressMonitor")
					.getDeclaredConstructor().newInstance();
			// The monitor is cancelled before either refresh starts. road was deleted above, so
			// the SaveJob saves a photo that is no longer there.
			Program.call(cancelled, "setCanceled", true);
			Program.call(library(program), "refresh", cancelled);
			Program.call(sea, "refresh", cancelled);
			runJob(program.type("org.midatra", "org.midatra.jobs.SaveJob").getConstructors()[0].newInstance(Arrays
					.asList(road)));
			for (Object changing : new Object[] { library(program), sea, trip })
				assertEquals(true, ViewerTest.field(changing, "contentNotification"));

			// the album's web page
			program.ui(() -> {
				GalleryTest.select(program, "ShareMedia.LibrariesView", album(program, "Sea"));
				// The viewWeb command runs with the Sea album selected. The wait passes once the
				// browser view's URL ends with "/carol/Sea".
				CommandsTest.execute(program, "org.midatra.library.google.viewWeb", null, null);
				return null;
			});
			GalleryTest.await(program, () -> String.valueOf(Program.call(ViewerTest.field(GalleryTest.view(program,
					"org.midatra.google.picasaweb"), "browser"), "getUrl")).endsWith("/carol/Sea"));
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
			// No wizard runs in this JVM, so the library and the album "Trip 2010" made in the
			// first run must have been kept in the shared home.
			assertEquals("[Hills=1, Sea=2, Secret=1, Trip 2010=0]", albums(program));
			program.stop();
			return null;
		}
	}
}
