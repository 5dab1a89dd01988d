/*
 * Drives a started program through the gallery and the Metadata view in a separate JVM: the JUnit
 * test makes a temporary home and passes its path to Run.main, which exits 0 only when every step
 * succeeds. Run writes two JPEGs, starts the program, builds a library over them, opens the
 * Metadata view by command and clicks a photo. The helpers post mouse-down events to the gallery
 * canvas or to a star control, and read the view's private sections array by reflection. Each UI
 * step runs through program.ui on the UI thread, while the checks poll with GalleryTest.await
 * until the view catches up.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * J12 in the running program: the Metadata view's sections for the photo clicked in the gallery,
 * a rank set by its stars and kept, and the count of several photos.
 */
public class MetadataTest {

	@Test
	public void sectionsOfTheSelectedPhotos() throws Exception {
		File home = Files.createTempDirectory("sharemedia").toFile();
		// The program gets its own Equinox and system properties in the new JVM; the exit code is
		// 0 on success, 1 when run throws and -1 after five minutes.
		assertEquals(0, Program.runInNewJvm(Run.class, home.getPath()));
	}

	static void click(Program program, int x, int y, int mask) throws Exception {
		// The library view is activated before the click, so it is the active part when its canvas
		// gets the event.
		Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage"), "activate",
				GalleryTest.view(program, "ShareMedia.LibraryView2"));
		Object canvas = Program.call(Program.call(GalleryTest.view(program, "ShareMedia.LibraryView2"), "getCurrentView"),
				"getCanvas");
		mouseDown(program, canvas, x, y, mask);
	}

	static void mouseDown(Program program, Object control, int x, int y, int mask) throws Exception {
		// Event is loaded from the SWT bundle because the program's objects live in the bundles'
		// class loaders, not the test's.
		Object event = program.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getDeclaredConstructor().newInstance();
		event.getClass().getField("x").set(event, x);
		event.getClass().getField("y").set(event, y);
		event.getClass().getField("button").set(event, 1);
		// The stateMask carries modifier keys: run passes 0 for a plain click and SWT.MOD1 to add
		// a second photo.
		event.getClass().getField("stateMask").set(event, mask);
		// Type 3 is SWT.MouseDown; notifyListeners runs the listeners at once on the calling
		// thread, which SWT requires to be the UI thread, as the program.ui blocks in run ensure.
		Program.call(control, "notifyListeners", 3, event);
	}

	/**
	 * The titles of the sections the view shows.
	 */
	static List<String> sections(Program program) throws Exception {
		List<String> titles = new ArrayList<String>();
		Object view = GalleryTest.view(program, "org.midatra.view.metadata.views.MetadataView");
		java.lang.reflect.Field field = view.getClass().getDeclaredField("sections");
		field.setAccessible(true);
		for (Object section : (Object[]) field.get(view)) {
			// Null or disposed entries are skipped, so only sections still on screen count, in
			// array order.
			if (section != null && !(Boolean) Program.call(section, "isDisposed"))
				titles.add((String) Program.call(section, "getText"));
		}
		return titles;
	}

	static Object section(Program program, String title) throws Exception {
		Object view = GalleryTest.view(program, "org.midatra.view.metadata.views.MetadataView");
		java.lang.reflect.Field field = view.getClass().getDeclaredField("sections");
		field.setAccessible(true);
		for (Object section : (Object[]) field.get(view)) {
			if (section != null && !(Boolean) Program.call(section, "isDisposed") && title.equals(Program.call(section, "getText")))
				return section;
		}
		// No live section with that title ends in an exception naming the title.
		throw new IllegalStateException(title);
	}

	public static class Run {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		static Object run(String[] args) throws Exception {
			File photos = Files.createTempDirectory("photos").toFile();
			// sea.jpg carries a date, a caption and a headline, while cake.jpg has only a caption,
			// so the two photos differ in what the view can show.
			Photos.jpeg(new File(photos, "sea.jpg"), 64, 48, new GregorianCalendar(2009, Calendar.MAY, 1).getTime(), "Sea",
					"Holidays");
			Photos.jpeg(new File(photos, "cake.jpg"), 48, 64, null, "Cake", null);
			final Program program = new Program(new File(args[0]));
			program.start();
			final Object library = GalleryTest.library(program, photos);
			program.ui(() -> {
				CommandsTest.execute(program, "org.midatra.commands.openView", "org.midatra.commands.view.id",
						"org.midatra.view.metadata.views.MetadataView");
				return null;
			});
			GalleryTest.browse(program, library, 2);
			program.ui(() -> {
				// A plain click (mask 0) at (10, 30) selects one photo; the later click at (80,
				// 30) with MOD1 adds a second one.
				click(program, 10, 30, 0);
				return null;
			});
			// containsAll lets the view show further sections without failing the check.
			GalleryTest.await(program, () -> sections(program).containsAll(java.util.Arrays.asList("File", "Metadata",
					"Ranking", "EXIF", "Access control")));

			// the fourth star is clicked: the rank is saved and shown again
			program.ui(() -> {
				Object stars = Program.call(section(program, "Ranking"), "getClient");
				// Index 3 is the fourth child of the Ranking client, the fourth star; the event
				// lands at (1, 1) inside it.
				mouseDown(program, ((Object[]) Program.call(stars, "getChildren"))[3], 1, 1, 0);
				return null;
			});
			Object selected = program.ui(() -> ((List<?>) Program.call(Program.call(GalleryTest.view(program,
					"ShareMedia.LibraryView2"), "getCurrentView"), "getSelection")).get(0));
			final Object id = Program.call(selected, "getId");
			// Polls the library, not the widgets, until the stored meta 48 of the selected media
			// is 4, so the rank was saved.
			GalleryTest.await(program, () -> Integer.valueOf(4).equals(Program.call(Program.call(library, "getMedia", id),
					"getMetaAsInteger", 48)));
			final Object images = Program.call(program.type("org.midatra", "org.midatra.gui.images.SharedUIImages"), "getInstance");
			final Object on = images.getClass().getField("star_on_16").get(images);
			GalleryTest.await(program, () -> {
				Object[] stars = (Object[]) Program.call(Program.call(section(program, "Ranking"), "getClient"), "getChildren");
				// Star index 3 must show the on image and index 4 must not, so exactly four of the
				// stars are lit; images are compared by identity with the shared instance.
				return Program.call(stars[3], "getBackgroundImage") == on && Program.call(stars[4], "getBackgroundImage") != on;
			});

			// with a second photo selected, the count shows
			program.ui(() -> {
				// MOD1 is read by reflection from the SWT class in the program's bundle.
				click(program, 80, 30, (Integer) program.type("org.eclipse.swt", "org.eclipse.swt.SWT").getField("MOD1").get(null));
				return null;
			});
			GalleryTest.await(program, () -> {
				Object file = Program.call(section(program, "File"), "getClient");
				for (Object child : (Object[]) Program.call(file, "getChildren")) {
					if ("2 files selected".equals(Program.call(child, "getText")))
						return true;
				}
				return false;
			});
			// Stopping closes the workbench so the run returns and Program.exit ends the JVM with
			// 0.
			program.stop();
			return null;
		}
	}
}
