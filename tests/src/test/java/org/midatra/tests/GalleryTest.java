/*
 * Runs the photo browser in a second JVM and checks that browsing, searching and previewing work.
 * The test passes a fresh home folder to Run. Run makes three photos, starts the Program and
 * imports the photos into a Derby local library with library(). It then drives the views through
 * Program.call, with every widget step wrapped in program.ui. Checks wait through await, which
 * polls a condition on the UI thread until it holds. The static helpers library, view, select,
 * await, browse and shown are also used by GoogleTest and ImageEditorTest.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * J6, J7 and J8 in the running program: a local library selected in the tree shows its photos in
 * the gallery, the Query view's words narrow them, and a photo clicked shows in the Thumbnail
 * view, sharper as larger definitions arrive.
 */
public class GalleryTest {

	@Test
	public void browseSearchAndPreview() throws Exception {
		File home = Files.createTempDirectory("sharemedia").toFile();
		// The test passes only when that JVM exits with status 0. Run receives the temporary home
		// as its only argument.
		assertEquals(0, Program.runInNewJvm(Run.class, home.getPath()));
	}

	/**
	 * A local library in the program's tree, with the photos of the folder imported.
	 */
	static Object library(Program program, File photos) throws Exception {
		// The library is built by reflection from the bundle's class. Its id, label and a new
		// temporary directory are set before startup is called.
		Object library = program.type("org.midatra.library.local", "org.midatra.libraries.impl.local.derby.DerbyLocalLibrary")
				.getDeclaredConstructor().newInstance();
		Program.call(library, "setId", "photos");
		Program.call(library, "setLabel", "Photos");
		Program.call(library, "setDirectory", Files.createTempDirectory("library").toString());
		Program.call(library, "startup");
		Object tree = Program.call(Program.call(program.type("org.midatra", "org.midatra.core.ShareMedia"), "getInstance"),
				"getLibraryTree");
		// Adding the library under the tree's root, from getTree, is what lets the Libraries view
		// list it.
		Program.call(tree, "addLibrary", Program.call(tree, "getTree"), library);
		Collection<?> media = (Collection<?>) Program.call(program.type("org.midatra", "org.midatra.utils.FileUtils"),
				"getLocalFilesFromPath", photos.getPath());
		// The first public constructor of AddJob takes the target library and a list of the
		// folder's media.
		Object job = program.type("org.midatra", "org.midatra.jobs.AddJob").getConstructors()[0].newInstance(library,
				new ArrayList<Object>(media));
		// Joining right after schedule means the method returns only once the import has finished,
		// so callers can count on every photo being present.
		Program.call(job, "schedule");
		Program.call(job, "join");
		return library;
	}

	static Object view(Program program, String id) throws Exception {
		return Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage"), "findView", id);
	}

	static void select(Program program, String view, Object item) throws Exception {
		Object selection = program.type("org.eclipse.jface", "org.eclipse.jface.viewers.StructuredSelection")
				.getConstructor(Object.class).newInstance(item);
		// the active part's selection is the one the other views follow
		Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage"), "activate", view(program,
				view));
		Program.call(Program.call(Program.call(view(program, view), "getSite"), "getSelectionProvider"), "setSelection",
				selection);
	}

	/**
	 * Waits until the condition holds on the UI thread.
	 */
	static void await(Program program, Callable<Boolean> condition) throws Exception {
		// The loop tries up to 100 times, 100 ms apart, for about ten seconds. Between tries the
		// sleep runs off the UI thread. The assignment inside the loop test keeps the last result,
		// so the assertion fails only if the condition never held.
		boolean holds = false;
		for (int i = 0; i < 100 && !(holds = program.ui(condition)); i++)
			Thread.sleep(100);
		assertTrue(holds);
	}

	/**
	 * Selects the library in the tree, as a click does, and waits until the gallery shows that many
	 * media.
	 */
	static void browse(Program program, Object library, int count) throws Exception {
		// Selecting must happen on the UI thread. The lambda returns null only because program.ui
		// takes a Callable.
		program.ui(() -> {
			select(program, "ShareMedia.LibrariesView", library);
			return null;
		});
		await(program, () -> shown(program) == count);
	}

	static int shown(Program program) throws Exception {
		// The count is the size of getAllMedia on the gallery's current view, after any query or
		// grouping has narrowed it.
		return ((List<?>) Program.call(Program.call(view(program, "ShareMedia.LibraryView2"), "getCurrentView"),
				"getAllMedia")).size();
	}

	public static class Run {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		static Object run(String[] args) throws Exception {
			// The folder holds two dated JPEGs with headline texts and one PNG without them, so
			// browsing the library must show all 3.
			File photos = Files.createTempDirectory("photos").toFile();
			Photos.jpeg(new File(photos, "sea.jpg"), 320, 240, new GregorianCalendar(2009, Calendar.MAY, 1).getTime(),
					"Sea and sun", "Holidays");
			Photos.jpeg(new File(photos, "cake.jpg"), 240, 320, new GregorianCalendar(2009, Calendar.JUNE, 9).getTime(),
					"Cake", "Birthday");
			Photos.png(new File(photos, "plan.png"), 50, 40);
			// args[0] is the home path handed over by browseSearchAndPreview.
			final Program program = new Program(new File(args[0]));
			program.start();
			final Object library = library(program, photos);
			browse(program, library, 3);

			// a drag that starts with nothing selected carries no files
			program.ui(() -> {
				Object canvas = Program.call(Program.call(view(program, "ShareMedia.LibraryView2"), "getCurrentView"),
						"getCanvas");
				// The canvas keeps its drag source under the data key "DragSource".
				Object source = Program.call(canvas, "getData", "DragSource");
				Class<?> type = program.type("org.eclipse.swt", "org.eclipse.swt.dnd.DNDEvent");
				// The DNDEvent constructor is not public, so it is made accessible before use.
				java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object data = constructor.newInstance();
				program.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getField("widget").set(data, source);
				Field dataType = type.getField("dataType");
				dataType.setAccessible(true);
				// The data type is set to the first FileTransfer type, so the listeners are asked
				// for files.
				dataType.set(data, ((Object[]) Program.call(Program.call(program.type("org.eclipse.swt",
						"org.eclipse.swt.dnd.FileTransfer"), "getInstance"), "getSupportedTypes"))[0]);
				Object event = program.type("org.eclipse.swt", "org.eclipse.swt.dnd.DragSourceEvent").getConstructor(type)
						.newInstance(data);
				// Each drag listener's dragSetData is called directly, with no real drag, and
				// afterwards doit must be false.
				for (Object listener : (Object[]) Program.call(source, "getDragListeners"))
					Program.call(listener, "dragSetData", event);
				assertEquals(false, event.getClass().getField("doit").get(event));
				return null;
			});

			// Each setText narrows the gallery later, so every change is followed by an await.
			// "sun" matches only the headline "Sea and sun", the second text matches none, and
			// empty text brings back all 3.
			Object search = program.ui(() -> Program.call(view(program, "org.midatra.views.query"), "getSearch"));
			program.ui(() -> Program.call(search, "setText", "sun"));
			await(program, () -> shown(program) == 1);
			program.ui(() -> Program.call(search, "setText", "nothing like it"));
			await(program, () -> shown(program) == 0);
			program.ui(() -> Program.call(search, "setText", ""));
			await(program, () -> shown(program) == 3);

			// a date library holds no media itself: grouped by headline, it shows none
			Object dates = program.type("org.midatra.library", "org.midatra.library.dates.DateLibrary").getDeclaredConstructor()
					.newInstance();
			// The date library is linked to the local library and added under it in the tree.
			Program.call(dates, "setId", "dates");
			Program.call(dates, "setLibrary", library);
			Object tree = Program.call(Program.call(program.type("org.midatra", "org.midatra.core.ShareMedia"), "getInstance"),
					"getLibraryTree");
			Program.call(tree, "addLibrary", library, dates);
			// The grouping is set to "headline" for the page before the date library is selected,
			// and with it the gallery must show 0 media.
			program.ui(() -> {
				Object page = Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage");
				Program.call(Program.call(program.type("org.midatra", "org.midatra.services.impl.context.ContextService"),
						"getInstance"), "setGrouping", page, "headline");
				select(program, "ShareMedia.LibrariesView", dates);
				return null;
			});
			await(program, () -> shown(program) == 0);
			// Browsing the local library again brings back the 3 thumbnails before the click.
			browse(program, library, 3);

			// a click on the first thumbnail previews it, in a window large enough to want more than
			// the thumbnail
			program.ui(() -> {
				Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getShell"), "setSize", 1200, 900);
				Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage"), "activate",
						view(program, "ShareMedia.LibraryView2"));
				Object canvas = Program.call(Program.call(view(program, "ShareMedia.LibraryView2"), "getCurrentView"),
						"getCanvas");
				Object event = program.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getDeclaredConstructor()
						.newInstance();
				event.getClass().getField("x").set(event, 10);
				event.getClass().getField("y").set(event, 30);
				event.getClass().getField("button").set(event, 1);
				// The event has type 3 and button 1 at (10, 30).
				Program.call(canvas, "notifyListeners", 3, event);
				return null;
			});
			final Object thumbnails = program.ui(() -> view(program, "ShareMedia.ThumbnailView"));
			// currentDefinition is private, so it is read by reflection. The wait ends once it
			// reaches 1 or more.
			final Field definition = thumbnails.getClass().getDeclaredField("currentDefinition");
			definition.setAccessible(true);
			await(program, () -> definition.getInt(thumbnails) >= 1);
			program.stop();
			return null;
		}
	}
}
