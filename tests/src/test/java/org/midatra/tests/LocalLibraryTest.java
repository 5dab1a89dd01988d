/*
 * Drives the local library through its real wizard and jobs. create opens the wizard registered
 * for local files, fills in its folder and import mode, finishes it and takes the last library at
 * the tree root as the result. importFiles gathers media from paths and waits for an AddJob to
 * end. One test checks the tree observer and a save and restore into a fresh tree; the other
 * checks where the organizer places each photo and what is read from it. MediaCommandsTest reuses
 * both helpers.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.core.LibraryTree;
import org.midatra.core.ShareMedia;
import org.midatra.jobs.AddJob;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.impl.local.derby.DerbyLocalLibrary;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.library.local.LocalLibraryWizard;
import org.midatra.utils.FileUtils;
import org.midatra.utils.PlatformUtils;

/**
 * J4 and J5: a local library is made by its wizard, photos dropped on it are placed by the
 * organizer with their metadata and images, and it comes back after a restart.
 */
public class LocalLibraryTest {

	/**
	 * Noon on 1 May 2009 in the default time zone, used both to write a photo and to compare the
	 * date read back.
	 */
	static final Date MAY_FIRST = new GregorianCalendar(2009, Calendar.MAY, 1, 12, 0).getTime();

	@BeforeClass
	public static void setUp() throws Exception {
		Home.start();
	}

	/**
	 * Runs the local files wizard, as New library offers it, on the folder with the import mode
	 * of the given radio button (0 move, 1 copy, 2 link).
	 */
	static DerbyLocalLibrary create(File folder, int mode) {
		// The wizard is made through the extension registry by extension point, id and class
		// attribute rather than with new.
		LocalLibraryWizard wizard = (LocalLibraryWizard) PlatformUtils.createExecutable("org.midatra.libraryWizards",
				"org.midatra.library.local.wizard", "className");
		WizardDialog dialog = new WizardDialog(new Shell(Display.getDefault()), wizard);
		dialog.create();
		// The page layout is fixed here: child 0 is the folder Text and children 2 to 4 are the
		// three mode buttons. Only the one at 2 + mode is selected, so mode 1 selects child 3.
		Composite page = (Composite) wizard.getPages()[0].getControl();
		((Text) page.getChildren()[0]).setText(folder.getPath());
		for (int i = 0; i < 3; i++)
			((Button) page.getChildren()[2 + i]).setSelection(i == mode);
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());
		dialog.close();
		LibraryTree tree = ShareMedia.getInstance().getLibraryTree();
		List<?> children = tree.getTree().getChildren();
		// Taken as the last child of the root, where the library the finished wizard adds is
		// expected.
		return (DerbyLocalLibrary) children.get(children.size() - 1);
	}

	/**
	 * Each path, file or folder, becomes media; join blocks until the job ends, so counts can be
	 * checked right after.
	 */
	static void importFiles(DerbyLocalLibrary library, File... files) throws Exception {
		List<IMedia> media = new ArrayList<IMedia>();
		for (File file : files)
			media.addAll(FileUtils.getLocalFilesFromPath(file.getPath()));
		AddJob job = new AddJob(library, media);
		job.schedule();
		job.join();
	}

	@Test
	public void createsTheLibraryAndBringsItBackAfterARestart() throws Exception {
		File folder = Files.createTempDirectory("library").toFile();
		DerbyLocalLibrary library = create(folder, 1);
		assertEquals(folder.getPath(), library.getDirectory());
		assertEquals(folder.getName(), library.getLabel());
		assertEquals(0, library.getCount());
		List<Object> told = new ArrayList<Object>();
		ShareMedia.getInstance().getLibraryTree().addObserver((tree, item) -> told.add(item));
		// The png is written beside the folder, not inside it, so the import brings in a file from
		// outside.
		importFiles(library, Photos.png(new File(folder.getParentFile(), folder.getName() + ".png"), 20, 10));
		// the tree is told, on the UI thread, so that it shows the new count
		while (Display.getDefault().readAndDispatch())
			;
		assertTrue(told.contains(library));

		// Home.start() gives the home folder, where the tree is saved.
		File saved = new File(Home.start(), "libraries.xml");
		ShareMedia.getInstance().getLibraryTree().save(saved);
		// A new tree stands for the next run; the restored library must keep its folder and import
		// mode and, once started, count the one photo.
		LibraryTree restarted = new LibraryTree();
		restarted.restore(saved);
		DerbyLocalLibrary restored = (DerbyLocalLibrary) restarted.getTreeItem(library.getId());
		assertEquals(folder.getPath(), restored.getDirectory());
		assertEquals(DerbyLocalLibrary.COPY, restored.getImportMode());
		restored.startup();
		assertEquals(1, restored.getCount());
		restored.shutdown();
	}

	@Test
	public void importPlacesThePhotosWithTheirMetadataAndImages() throws Exception {
		File drop = Files.createTempDirectory("drop").toFile();
		Photos.jpeg(new File(drop, "a.jpg"), 64, 48, MAY_FIRST, "Caption A", "Holidays");
		new File(drop, "sub").mkdir();
		Photos.jpeg(new File(drop, "sub/b.jpg"), 48, 64, null, null, null);
		Photos.png(new File(drop, "c.png"), 30, 20);
		File folder = Files.createTempDirectory("library").toFile();
		DerbyLocalLibrary library = create(folder, 1);
		importFiles(library, drop);

		// Three media from two folder levels, the sub folder included.
		assertEquals(3, library.getCount());
		// the Date organizer, the first registered, places them under their day, or undated
		assertTrue(new File(folder, "2009/05/01/a.jpg").isFile());
		assertTrue(new File(folder, "undated/b.jpg").isFile());
		assertTrue(new File(folder, "undated/c.png").isFile());
		// Found by its string value rather than by position.
		IMedia a = library.getMedia(library.selectMedia(new EqualsQuery(43, "Caption A"), null, -1, false).get(0));
		assertEquals("Holidays", a.getMetaAsString(42));
		assertEquals(MAY_FIRST, a.getMetaAsDate(1));
		assertEquals(64, a.getMetaAsInteger(4).intValue());
		// The size is compared with the dropped file, which a copy import leaves in place.
		assertEquals(new File(drop, "a.jpg").length(), a.getMetaAsInteger(51).longValue());
		assertNotNull(a.getMetaAsDate(46));
		assertNotNull(library.getImage(a, 0));
		assertNotNull(library.getImage(a, 1));
		assertFalse(library.selectMedia(new EqualsQuery(2, 2009), null, -1, false).isEmpty());
	}
}
