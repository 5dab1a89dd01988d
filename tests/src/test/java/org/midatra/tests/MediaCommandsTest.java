/*
 * Exercises the media commands on local libraries made with LocalLibraryTest's helpers. setUp
 * builds one library holding a single photo, whose id is shared by the edit, refresh and first
 * download tests; the delete and failed-load tests make their own libraries. Handlers run directly
 * with an ExecutionEvent whose context carries the selection and a shell, and dialog answers are
 * queued with asyncExec before the handler asks. Background work is awaited by polling, by joining
 * all jobs, or through blocking queues filled by load callbacks.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.commands.media.delete.DeleteMediaHandler;
import org.midatra.commands.media.edit.gui.EditWindowSingle;
import org.midatra.commands.media.refresh.RefreshMediaHandler;
import org.midatra.fileformats.FileFormatFactory;
import org.midatra.fileformats.IFileFormat;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.impl.local.derby.DerbyLocalLibrary;
import org.midatra.services.impl.imagemanager.ImageService;
import org.midatra.services.impl.mediadownload.ILoadCallBack;
import org.midatra.services.impl.mediadownload.MediaDownload;
import org.midatra.services.impl.messages.MessageService;

/**
 * J9: the media of a local library edited in the edit dialog and refreshed from their file.
 */
public class MediaCommandsTest {

	/**
	 * Shared by the edit, refresh and first download tests.
	 */
	static DerbyLocalLibrary library;
	static String id;

	@BeforeClass
	public static void setUp() throws Exception {
		Home.start();
		File drop = Files.createTempDirectory("drop").toFile();
		library = LocalLibraryTest.create(Files.createTempDirectory("library").toFile(), 1);
		LocalLibraryTest.importFiles(library, Photos.jpeg(new File(drop, "a.jpg"), 16, 16, null, "Caption", null));
		// With one photo imported, the first id is its only one.
		id = library.selectMedia(null, null, -1, false).get(0);
	}

	private static IFileFormat file(IMedia media) {
		// Reads the media's file from disk afresh, so the checks see what was written to the file
		// itself rather than the library's values.
		IFileFormat format = FileFormatFactory.getInstance().getMediaForFile(media.getAbsolutePath());
		format.load();
		return format;
	}

	@Test
	public void theEditDialogSavesTheMetadataInTheLibraryAndTheFile() throws Exception {
		IMedia media = library.getMedia(id);
		// Opened without blocking; the private headline field is set and the private buttonPressed
		// is called with OK.
		EditWindowSingle dialog = new EditWindowSingle(new Shell(Display.getDefault()), media);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Field headline = EditWindowSingle.class.getDeclaredField("textHeadline");
		headline.setAccessible(true);
		((Text) headline.get(dialog)).setText("New headline");
		Method button = EditWindowSingle.class.getDeclaredMethod("buttonPressed", int.class);
		button.setAccessible(true);
		button.invoke(dialog, IDialogConstants.OK_ID);
		// Polled up to 50 × 100 ms = 5 s before the assert, so the save has time to reach the
		// library.
		for (int i = 0; i < 50 && !"New headline".equals(library.getMedia(id).getMetaAsString(42)); i++)
			Thread.sleep(100);
		assertEquals("New headline", library.getMedia(id).getMetaAsString(42));
		// The value left alone must stay as imported, and the new one must be in the file too.
		assertEquals("Caption", library.getMedia(id).getMetaAsString(43));
		assertEquals("New headline", file(media).getMetaAsString(42));
	}

	private static ExecutionEvent event(IMedia media) {
		// The handlers read the media as the current selection and a fresh shell as the active
		// shell; the event carries no command and no trigger.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(media));
		context.addVariable(ISources.ACTIVE_SHELL_NAME, new Shell(Display.getDefault()));
		return new ExecutionEvent(null, Collections.emptyMap(), null, context);
	}

	@Test
	public void refreshReadsTheFileAgain() throws Exception {
		IMedia media = library.getMedia(id);
		// its thumbnail in use, as the gallery holds it, while the picture changes on disk
		Image shown = media.getImage(0);
		// Rewritten as 32 by 16 with a new value saved in the file alone, so the library can learn
		// both only through refresh.
		Photos.jpeg(new File(media.getAbsolutePath()), 32, 16, null, "Caption", null);
		IFileFormat format = file(media);
		format.setMeta(43, "Changed in the file");
		format.save();
		new RefreshMediaHandler().execute(event(media));
		assertEquals("Changed in the file", library.getMedia(id).getMetaAsString(43));
		// the new picture, twice as wide as high
		Rectangle thumbnail = media.getImage(0).getBounds();
		// Width = 2 × height holds for the new 32 by 16 picture; the old 16 by 16 one would fail
		// it.
		assertEquals(thumbnail.width, 2 * thumbnail.height);
		ImageService.getInstance().release(shown);
	}

	/**
	 * The question is answered, once it is open, with the button of that label.
	 */
	private static void answer(String label) {
		// Queued before the handler runs, so it runs once the handler's question spins the event
		// loop; the label's button is pressed in every shell with the remove-media title.
		Display.getDefault().asyncExec(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (MessageService.remove_media_title.equals(shell.getText()))
					press(shell, label);
			}
		});
	}

	private static void press(Composite parent, String label) {
		// Walks nested composites depth first and fires a Selection event on each button with that
		// label.
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && label.equals(((Button) control).getText()))
				control.notifyListeners(SWT.Selection, new Event());
			else if (control instanceof Composite)
				press((Composite) control, label);
		}
	}

	@Test
	public void deleteAsksThenRemovesTheMediaFromTheirLibrary() throws Exception {
		File drop = Files.createTempDirectory("drop").toFile();
		DerbyLocalLibrary photos = LocalLibraryTest.create(Files.createTempDirectory("library").toFile(), 1);
		LocalLibraryTest.importFiles(photos, Photos.jpeg(new File(drop, "b.jpg"), 16, 16, null, null, null),
				Photos.jpeg(new File(drop, "c.jpg"), 16, 16, null, null, null));
		IMedia media = photos.getMedia(photos.selectMedia(null, null, -1, false).get(0));
		// "No" first: both media stay. Then "Yes" removes the selected one, leaving one.
		answer(IDialogConstants.NO_LABEL);
		new DeleteMediaHandler().execute(event(media));
		// Waits for every job, including any the handler scheduled.
		Job.getJobManager().join(null, null);
		assertEquals(2, photos.getCount());
		answer(IDialogConstants.YES_LABEL);
		new DeleteMediaHandler().execute(event(media));
		Job.getJobManager().join(null, null);
		assertEquals(1, photos.getCount());
		assertTrue(!photos.selectMedia(null, null, -1, false).contains(media.getId()));
	}

	@Test
	public void anImageAskedForWhileItIsDeliveredArrivesToo() throws Exception {
		// The second request for the same media and definition is made inside the first one's
		// callback; each answer must arrive within 10 s, in that order.
		final IMedia media = library.getMedia(id);
		final BlockingQueue<String> answered = new LinkedBlockingQueue<String>();
		MediaDownload.getInstance().load(media, 0, new ILoadCallBack() {
			public void mediaLoaded(IMedia loaded, int definition, Image image) {
				answered.add("first");
				// asked again while it is delivered, as the viewer asks for the photos it shows
				MediaDownload.getInstance().load(media, 0, new ILoadCallBack() {
					public void mediaLoaded(IMedia again, int definition2, Image image2) {
						answered.add("second");
					}

					public String getRequesterId() {
						return "second";
					}
				});
			}

			public String getRequesterId() {
				return "first";
			}
		});
		assertEquals("first", answered.poll(10, TimeUnit.SECONDS));
		assertEquals("second", answered.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void anImageThatFailedToLoadLoadsWhenAskedAgain() throws Exception {
		DerbyLocalLibrary photos = LocalLibraryTest.create(Files.createTempDirectory("library").toFile(), 1);
		LocalLibraryTest.importFiles(photos, Photos.jpeg(new File(Files.createTempDirectory("drop").toFile(), "later.jpg"), 16,
				16, null, null, null));
		IMedia media = photos.getMedia(photos.selectMedia(null, null, -1, false).get(0));
		// Renaming the file away makes the first load fail; after two seconds it is put back, and
		// the same request with the same callback must then deliver an image within 10 s.
		File file = new File(media.getAbsolutePath());
		File away = new File(file.getPath() + ".away");
		file.renameTo(away);
		final BlockingQueue<Image> loaded = new LinkedBlockingQueue<Image>();
		ILoadCallBack callback = new ILoadCallBack() {
			public void mediaLoaded(IMedia later, int definition, Image image) {
				loaded.add(image);
			}

			public String getRequesterId() {
				return "later";
			}
		};
		// its attempts fail while the file is away
		MediaDownload.getInstance().load(media, 4, callback);
		Thread.sleep(2000);
		away.renameTo(file);
		MediaDownload.getInstance().load(media, 4, callback);
		assertNotNull(loaded.poll(10, TimeUnit.SECONDS));
	}
}
