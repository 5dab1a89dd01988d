/*
 * Tests the playlist kinds built over one Derby local library shared by all tests and filled in
 * setUp with three dated JPEGs: a and b have the headline Holidays and c has Birthday, and their
 * dates fall in 2008 and 2009. create runs a playlist wizard for real. It fills the wizard's pages
 * through nth, which finds controls by type and position in a depth-first walk, and then looks up
 * the new library among the local library's children by label. The tests count media and compare
 * sorted child labels. They also save and restore the library tree, and set stored meta times to
 * check which days the recent library keeps.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.core.LibraryTree;
import org.midatra.core.ShareMedia;
import org.midatra.jobs.AddJob;
import org.midatra.jobs.StartLibraryJob;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.impl.local.LocalFile;
import org.midatra.libraries.impl.local.derby.DerbyLocalLibrary;
import org.midatra.libraries.impl.playlist.AbstractPlaylistWizard;
import org.midatra.libraries.impl.playlist.PlaylistLibrary;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.tree.ITreeItem;
import org.midatra.library.dates.DateLibrary;
import org.midatra.library.recent.RecentLibrary;
import org.midatra.utils.MediaUtils;
import org.midatra.utils.PlatformUtils;

/**
 * J11: playlists, intelligent playlists, date and recent libraries over a local library, made by
 * their wizards and brought back after a restart; then the rules under each.
 */
public class PlaylistsTest {

	/**
	 * Shared by every test: libraries made by create become its children, and the third test
	 * imports more photos into it.
	 */
	static DerbyLocalLibrary local;
	/**
	 * Folder of the three photos imported in setUp; the second test also names a missing file in
	 * it.
	 */
	static File drop;

	@BeforeClass
	public static void setUp() throws Exception {
		Home.start();
		drop = Files.createTempDirectory("drop").toFile();
		Photos.jpeg(new File(drop, "a.jpg"), 16, 16, new GregorianCalendar(2008, Calendar.MARCH, 3).getTime(), null, "Holidays");
		Photos.jpeg(new File(drop, "b.jpg"), 16, 16, new GregorianCalendar(2009, Calendar.MAY, 1).getTime(), null, "Holidays");
		Photos.jpeg(new File(drop, "c.jpg"), 16, 16, new GregorianCalendar(2009, Calendar.JUNE, 9).getTime(), null, "Birthday");
		local = LocalLibraryTest.create(Files.createTempDirectory("library").toFile(), 1);
		LocalLibraryTest.importFiles(local, drop);
	}

	private static List<Control> controls(Composite parent, List<Control> all) {
		for (Control control : parent.getChildren()) {
			// Each control is added before its children, giving the depth-first order that nth
			// counts in.
			all.add(control);
			if (control instanceof Composite)
				controls((Composite) control, all);
		}
		return all;
	}

	private static <T> T nth(IWizardPage page, Class<T> type, int n) {
		for (Control control : controls((Composite) page.getControl(), new ArrayList<Control>())) {
			// Because of the &&, n is only decremented for controls of the wanted type, so n = 1
			// skips the first Text and returns the second.
			if (type.isInstance(control) && n-- == 0)
				return type.cast(control);
		}
		// Fewer than n + 1 controls of that type end in this exception.
		throw new IllegalArgumentException(type.getName());
	}

	/**
	 * Runs the New playlist wizard of that id for the local library; the name goes in the first
	 * page, the headline criterion, when given, in the query page.
	 */
	static ILibrary create(String wizardId, String name, String headline) {
		// The wizard class comes from the playlistWizards extension with id wizardId, through its
		// className attribute.
		AbstractPlaylistWizard wizard = (AbstractPlaylistWizard) PlatformUtils.createExecutable(
				"org.midatra.playlistWizards", wizardId, "className");
		wizard.setCurrentLibrary(local);
		WizardDialog dialog = new WizardDialog(new Shell(Display.getDefault()), wizard);
		// dialog.create builds every page's controls, so nth can reach the query page without
		// turning to it; the dialog itself is never opened.
		dialog.create();
		nth(wizard.getPages()[0], Text.class, 0).setText(name);
		if (headline != null) {
			IWizardPage query = wizard.getPages()[1];
			// Add before a metadata entry is chosen adds nothing
			nth(query, Button.class, 0).notifyListeners(SWT.Selection, null);
			// The second and third combos are picked by index, the value is typed, and Add is
			// pressed again, this time with an entry chosen.
			nth(query, Combo.class, 1).select(3);
			nth(query, Combo.class, 2).select(0);
			nth(query, Text.class, 0).setText(headline);
			nth(query, Button.class, 0).notifyListeners(SWT.Selection, null);
		}
		assertTrue(wizard.performFinish());
		dialog.close();
		// The new library is found among the local library's children by label; with two of the
		// same label the first one wins.
		for (ITreeItem item : local.getChildren()) {
			if (name.equals(item.getLabel()))
				return (ILibrary) item;
		}
		throw new IllegalStateException(name);
	}

	private static IMedia media(ILibrary library, String name) {
		// Takes the first media whose meta 254 equals the name; no match makes get(0) throw.
		return library.getMedia(library.selectMedia(new EqualsQuery(254, name), null, -1, false).get(0));
	}

	@Test
	public void playlistsComeBackAfterARestart() throws Exception {
		ILibrary playlist = create("org.midatra.playlist", "Chosen", null);
		ILibrary holidays = create("org.midatra.playlist.intelligent", "Holidays", "Holidays");
		ILibrary dates = create("org.midatra.library.dates", "Years", null);
		ILibrary recent = create("org.midatra.library.recent", "Recent", null);
		AddJob drag = new AddJob(playlist, Arrays.asList(media(local, "a.jpg"), media(local, "c.jpg")));
		// AddJob is an Eclipse job; join waits for it to end, so the counts below see both photos
		// added.
		drag.schedule();
		drag.join();
		// Expected: the plain playlist holds a and c, the intelligent one the Holidays photos a
		// and b, the dates library one child for each of 2008 and 2009, and the recent one all
		// three.
		assertEquals(2, playlist.getCount());
		assertEquals(2, holidays.getCount());
		assertEquals(Arrays.asList("2008", "2009"), labels(dates));
		assertEquals(3, recent.getCount());

		LibraryTree tree = ShareMedia.getInstance().getLibraryTree();
		File saved = new File(Home.start(), "libraries.xml");
		// The tree is saved and the local library removed, then everything is restored from the
		// file, and each library is started by a joined job before it is queried.
		tree.save(saved);
		tree.removeLibrary(local);
		for (ILibrary library : tree.restore(saved)) {
			StartLibraryJob start = new StartLibraryJob(library);
			start.schedule();
			start.join();
		}
		// Libraries are looked up again by their ids from before the save, so the ids must survive
		// the round trip.
		ILibrary restored = (ILibrary) tree.getTreeItem(local.getId());
		assertEquals(Arrays.asList("Chosen", "Holidays", "Recent", "Years"), labels(restored));
		assertEquals(2, ((ILibrary) tree.getTreeItem(playlist.getId())).getCount());
		assertEquals(2, ((ILibrary) tree.getTreeItem(holidays.getId())).getCount());
		assertEquals(Arrays.asList("2008", "2009"), labels((ILibrary) tree.getTreeItem(dates.getId())));
		assertEquals(3, ((ILibrary) tree.getTreeItem(recent.getId())).getCount());
	}

	private static List<String> labels(ILibrary library) {
		List<String> labels = new ArrayList<String>();
		for (ITreeItem child : library.getChildren())
			labels.add(child.getLabel());
		// Natural-order sorting keeps the checks independent of the order children come back in.
		labels.sort(null);
		return labels;
	}

	@Test
	public void playlistAddsDeletesAndCounts() throws Exception {
		PlaylistLibrary playlist = new PlaylistLibrary();
		playlist.setLibrary(local);
		// A playlist made directly over the local library, with startup before any count or add.
		playlist.startup();
		assertEquals(0, playlist.getCount());
		playlist.addMedia(MediaUtils.createList(media(local, "a.jpg")), null);
		playlist.addMedia(media(local, "b.jpg"), null);
		// Adding b a second time leaves the count at 2 below, so a duplicate is not stored twice.
		playlist.addMedia(media(local, "b.jpg"), null);
		// a file gone from its folder cannot be added
		assertNull(playlist.addMedia(new LocalFile(new File(drop, "gone.jpg").getPath()), null));
		assertEquals(2, playlist.getCount());
		// Only one of a and b matches meta 2 equal to 2009.
		assertEquals(1, playlist.countMedia(new EqualsQuery(2, 2009), null));
		playlist.deleteMedia(media(local, "a.jpg"), null);
		// After a is deleted, the unfiltered select returns b's id alone.
		assertEquals(Arrays.asList(media(local, "b.jpg").getId()), playlist.selectMedia(null, null, -1, false));
	}

	@Test
	public void intelligentPlaylistDateAndRecentLibrariesFollowTheirBase() throws Exception {
		File more = Files.createTempDirectory("more").toFile();
		// e has the headline in lower case and still counts in Holidays, making 3 with a and b; f
		// has no date or headline, so it adds no year.
		Photos.jpeg(new File(more, "e.jpg"), 16, 16, new GregorianCalendar(2010, Calendar.JULY, 4).getTime(), null, "holidays");
		Photos.jpeg(new File(more, "f.jpg"), 16, 16, null, null, null);
		// Both libraries exist before the import, so the checks show that they follow media added
		// to their base later.
		ILibrary holidays = create("org.midatra.playlist.intelligent", "More holidays", "Holidays");
		DateLibrary dates = (DateLibrary) create("org.midatra.library.dates", "More years", null);
		LocalLibraryTest.importFiles(local, more);
		assertEquals(3, holidays.getCount());
		// The dates library is refreshed explicitly before its years are read.
		dates.refresh(null);
		assertEquals(Arrays.asList("2008", "2009", "2010"), labels(dates));
		assertEquals(2, ((ILibrary) dates.getChildren().get(1)).getCount());
		// each year has an id of its own
		assertEquals(3, dates.getChildren().stream().map(ITreeItem::getId).distinct().count());

		// the recent library shows the three latest days on which media were added, two on one day
		String[] names = { "a.jpg", "b.jpg", "c.jpg", "e.jpg", "f.jpg" };
		// Each pair is a day of January 2020 and an hour, written to meta 46: a on day 1, b and c
		// on day 2 at 8 and 9, e on day 3, f on day 4. The latest days are 4, 3 and 2, so only a
		// drops out.
		int[][] added = { { 1, 8 }, { 2, 8 }, { 2, 9 }, { 3, 8 }, { 4, 8 } };
		for (int i = 0; i < names.length; i++) {
			IMedia media = media(local, names[i]);
			media.setMeta(46, new GregorianCalendar(2020, Calendar.JANUARY, added[i][0], added[i][1], 0).getTime());
			// The changed meta is written to Derby so that the recent library made below reads it.
			local.saveMediaToDerby(media, false);
		}
		RecentLibrary recent = (RecentLibrary) create("org.midatra.library.recent", "Latest", null);
		List<String> shown = new ArrayList<String>();
		// Sorted by meta 46, the expected list follows those times in ascending order, b at 8:00
		// before c at 9:00 on the same day.
		for (String id : recent.selectMedia(null, null, 46, false))
			shown.add(local.getMedia(id).getMetaAsString(254));
		assertEquals(Arrays.asList("b.jpg", "c.jpg", "e.jpg", "f.jpg"), shown);
	}
}
