/*
 * Checks where the organizers place a file and what the move, copy and link import modes do.
 * Home.start runs once per class. The first test asks each organizer for a path under "/lib". The
 * second imports each file into its own new Derby library through LocalLibraryTest and checks
 * where the file ends up.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.impl.local.LocalFile;
import org.midatra.libraries.impl.local.derby.DerbyLocalLibrary;
import org.midatra.organization.IOrganizer;
import org.midatra.organization.impl.DateOrganizer;
import org.midatra.organization.impl.EventOrganizer;
import org.midatra.organization.impl.FullEventOrganizer;

/**
 * Where the organizers place a file, and the move, copy and link import modes.
 */
public class ImportTest {

	@BeforeClass
	public static void setUp() throws Exception {
		Home.start();
	}

	private String path(IOrganizer organizer, IMedia media) {
		// The library path must be set before getPreferedPath is called.
		organizer.setLibraryPath("/lib");
		return organizer.getPreferedPath(media);
	}

	@Test
	public void organizersNameTheFoldersByDateAndHeadline() {
		LocalFile dated = new LocalFile("/in/a.jpg");
		dated.setMeta(1, new GregorianCalendar(2010, Calendar.FEBRUARY, 3).getTime());
		// The date goes in meta 1 and the text in meta 42. The ':' and '/' in the text come out as
		// '_' in the folder names. bare has neither value, so it goes into the "undated" folders.
		dated.setMeta(42, "Trip: Rome/Milan");
		LocalFile bare = new LocalFile("/in/b.jpg");
		assertEquals("/lib/2010/02/03/a.jpg", path(new DateOrganizer(), dated));
		assertEquals("/lib/undated/b.jpg", path(new DateOrganizer(), bare));
		assertEquals("/lib/2010-02 Trip_ Rome_Milan/a.jpg", path(new EventOrganizer(), dated));
		assertEquals("/lib/undated untitled/b.jpg", path(new EventOrganizer(), bare));
		assertEquals("/lib/20100203_Trip_ Rome_Milan/a.jpg", path(new FullEventOrganizer(), dated));
		assertEquals("/lib/undated_untitled/b.jpg", path(new FullEventOrganizer(), bare));
	}

	private File importWith(int mode, File photo) throws Exception {
		// Each import gets a new folder and library, so the library holds exactly the one file.
		File folder = Files.createTempDirectory("library").toFile();
		DerbyLocalLibrary library = LocalLibraryTest.create(folder, mode);
		LocalLibraryTest.importFiles(library, photo);
		assertEquals(1, library.getCount());
		// The file's place is the absolute path of the single media in the library.
		return new File(library.getMedia(library.selectMedia(null, null, -1, false).get(0)).getAbsolutePath());
	}

	@Test
	public void moveCopyAndLinkPlaceTheFile() throws Exception {
		File drop = Files.createTempDirectory("drop").toFile();
		File moved = Photos.jpeg(new File(drop, "moved.jpg"), 8, 8, null, null, null);
		File copied = Photos.jpeg(new File(drop, "copied.jpg"), 8, 8, null, null, null);
		File linked = Photos.jpeg(new File(drop, "linked.jpg"), 8, 8, null, null, null);
		// MOVE deletes the source and places the file under undated/, since it has no date. COPY
		// keeps the source and places a separate file. LINK keeps the file at its own path.
		File placed = importWith(DerbyLocalLibrary.MOVE, moved);
		assertFalse(moved.exists());
		assertTrue(placed.getPath().endsWith("undated/moved.jpg") && placed.isFile());
		placed = importWith(DerbyLocalLibrary.COPY, copied);
		assertTrue(copied.exists() && placed.isFile() && !placed.equals(copied));
		assertEquals(linked, importWith(DerbyLocalLibrary.LINK, linked));
	}
}
