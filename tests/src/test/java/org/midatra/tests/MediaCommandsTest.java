package org.midatra.tests;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.junit.BeforeClass;
import org.junit.Test;
import org.midatra.commands.media.edit.gui.EditWindowSingle;
import org.midatra.commands.media.refresh.RefreshMediaHandler;
import org.midatra.fileformats.FileFormatFactory;
import org.midatra.fileformats.IFileFormat;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.impl.local.derby.DerbyLocalLibrary;

/**
 * J9: the media of a local library edited in the edit dialog and refreshed from their file.
 */
public class MediaCommandsTest {

	static DerbyLocalLibrary library;
	static String id;

	@BeforeClass
	public static void setUp() throws Exception {
		Home.start();
		File drop = Files.createTempDirectory("drop").toFile();
		library = LocalLibraryTest.create(Files.createTempDirectory("library").toFile(), 1);
		LocalLibraryTest.importFiles(library, Photos.jpeg(new File(drop, "a.jpg"), 16, 16, null, "Caption", null));
		id = library.selectMedia(null, null, -1, false).get(0);
	}

	private static IFileFormat file(IMedia media) {
		IFileFormat format = FileFormatFactory.getInstance().getMediaForFile(media.getAbsolutePath());
		format.load();
		return format;
	}

	@Test
	public void theEditDialogSavesTheMetadataInTheLibraryAndTheFile() throws Exception {
		IMedia media = library.getMedia(id);
		EditWindowSingle dialog = new EditWindowSingle(new Shell(Display.getDefault()), media);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Field headline = EditWindowSingle.class.getDeclaredField("textHeadline");
		headline.setAccessible(true);
		((Text) headline.get(dialog)).setText("New headline");
		Method button = EditWindowSingle.class.getDeclaredMethod("buttonPressed", int.class);
		button.setAccessible(true);
		button.invoke(dialog, IDialogConstants.OK_ID);
		for (int i = 0; i < 50 && !"New headline".equals(library.getMedia(id).getMetaAsString(42)); i++)
			Thread.sleep(100);
		assertEquals("New headline", library.getMedia(id).getMetaAsString(42));
		assertEquals("Caption", library.getMedia(id).getMetaAsString(43));
		assertEquals("New headline", file(media).getMetaAsString(42));
	}

	@Test
	public void refreshReadsTheFileAgain() throws Exception {
		IMedia media = library.getMedia(id);
		IFileFormat format = file(media);
		format.setMeta(43, "Changed in the file");
		format.save();
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(media));
		new RefreshMediaHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
		assertEquals("Changed in the file", library.getMedia(id).getMetaAsString(43));
	}
}
