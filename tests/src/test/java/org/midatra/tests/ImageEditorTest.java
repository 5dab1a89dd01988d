/*
 * Checks that Edit image opens the selected photos in the Edit perspective, and that images rotate
 * correctly. editImageOpensZoomsAndRotates runs Run in a second JVM. Run imports two JPEGs with
 * GalleryTest.library, selects both thumbnails and runs the edit command. It then zooms and
 * scrolls the 301x199 photo, turns it with the Rotate toolbar action, saves it, and reads the file
 * back. rotatesImagesOfAnySizeAndDepth calls ImageUtilities.rotate directly on generated ImageData
 * and checks where every pixel lands.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.draw2d.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

/**
 * J13: Edit image opens the selected photos in the Edit perspective, where they zoom and turn;
 * then the turn of images of any size and depth.
 */
public class ImageEditorTest {

	@Test
	public void editImageOpensZoomsAndRotates() throws Exception {
		File home = Files.createTempDirectory("sharemedia").toFile();
		assertEquals(0, Program.runInNewJvm(Run.class, home.getPath()));
	}

	public static class Run {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		static Object editor(Program program, int n) throws Exception {
			Object page = Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage");
			// The editor is taken from the active page's editor references by index.
			// getEditor(true) restores it if needed.
			return Program.call(((Object[]) Program.call(page, "getEditorReferences"))[n], "getEditor", true);
		}

		static Object run(String[] args) throws Exception {
			File photos = Files.createTempDirectory("photos").toFile();
			// a.jpg has an odd size and a date, so both the quarter turn and the EXIF date can be
			// checked after saving. b.jpg has neither.
			Photos.jpeg(new File(photos, "a.jpg"), 301, 199, new GregorianCalendar(2009, Calendar.MAY, 1).getTime(), null, null);
			Photos.jpeg(new File(photos, "b.jpg"), 120, 90, null, null, null);
			final Program program = new Program(new File(args[0]));
			program.start();
			final Object library = GalleryTest.library(program, photos);
			GalleryTest.browse(program, library, 2);
			// MOD1 is read from the program's own SWT class, not from the test's class path.
			final int ctrl = (Integer) program.type("org.eclipse.swt", "org.eclipse.swt.SWT").getField("MOD1").get(null);
			program.ui(() -> {
				// The first click selects the thumbnail at (10, 30). The second, at (80, 30) with
				// MOD1, adds the other thumbnail to the selection.
				MetadataTest.click(program, 10, 30, 0);
				MetadataTest.click(program, 80, 30, ctrl);
				CommandsTest.execute(program, "org.midatra.image.editor.commands.editImage", null, null);
				Object page = Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage");
				assertEquals("org.midatra.image.editor.perspectives.EditPerspective", Program.call(Program.call(page,
						"getPerspective"), "getId"));
				assertEquals(2, ((Object[]) Program.call(page, "getEditorReferences")).length);
				return null;
			});
			GalleryTest.await(program, () -> Program.call(editor(program, 0), "getImage") != null
					&& Program.call(editor(program, 1), "getImage") != null);
			// The two editors open in no fixed order, so the one whose image bounds mention 301 is
			// taken, which is a.jpg.
			final Object editor = program.ui(() -> {
				Object first = editor(program, 0);
				return Program.call(Program.call(first, "getImage"), "getBounds").toString().contains("301") ? first
						: editor(program, 1);
			});
			program.ui(() -> {
				// fitted in the editor, zoomed in and out with + and -
				double fit = (Double) Program.call(editor, "getImageZoom");
				Object canvas = editor.getClass().getDeclaredField("canvas");
				((java.lang.reflect.Field) canvas).setAccessible(true);
				canvas = ((java.lang.reflect.Field) canvas).get(editor);
				Object key = program.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getDeclaredConstructor().newInstance();
				key.getClass().getField("character").set(key, '+');
				Program.call(canvas, "notifyListeners", 1, key);
				assertEquals(fit / 1.5, (Double) Program.call(editor, "getImageZoom"), 1e-9);
				key.getClass().getField("character").set(key, '-');
				Program.call(canvas, "notifyListeners", 1, key);
				Program.call(canvas, "notifyListeners", 1, key);
				assertEquals(fit * 1.5, (Double) Program.call(editor, "getImageZoom"), 1e-9);
				// scrolled down in the enlarged photo, a zoom keeps the part shown at the top
				key.getClass().getField("character").set(key, '+');
				// Three more '+' bring the zoom to fit*1.5/3.375. With offsetY set to 20, one more
				// '+' must scale the offset by the same 1.5, to 30, within 1.
				for (int i = 0; i < 3; i++)
					Program.call(canvas, "notifyListeners", 1, key);
				java.lang.reflect.Field offset = editor.getClass().getDeclaredField("offsetY");
				offset.setAccessible(true);
				offset.set(editor, 20);
				Program.call(canvas, "notifyListeners", 1, key);
				assertEquals(30, offset.getInt(editor), 1);

				// Rotate, the one button of the editors' toolbar, turns the active editor's odd-sized
				// photo a quarter
				Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage"), "activate", editor);
				// The actions on the editor's toolbar are searched by their text, and exactly one
				// must be "Rotate".
				Object bars = Program.call(Program.call(editor, "getEditorSite"), "getActionBars");
				List<Object> rotate = new ArrayList<Object>();
				for (Object item : (Object[]) Program.call(Program.call(bars, "getToolBarManager"), "getItems")) {
					Object action = Program.call(item, "getAction");
					if ("Rotate".equals(Program.call(action, "getText")))
						rotate.add(action);
				}
				assertEquals(1, rotate.size());
				// The quarter turn swaps the sides, so 301x199 becomes 199 wide and 301 high.
				Program.call(rotate.get(0), "run");
				Object bounds = Program.call(Program.call(editor, "getImage"), "getBounds");
				assertEquals(199, bounds.getClass().getField("width").get(bounds));
				assertEquals(301, bounds.getClass().getField("height").get(bounds));
				// saved, the turn goes to the photo's file
				Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage"), "saveEditor",
						editor, false);
				// After saveEditor the editor must no longer be dirty.
				assertFalse((Boolean) Program.call(editor, "isDirty"));
				return null;
			});
			final File file = new File((String) Program.call(Program.call(Program.call(editor, "getEditorInput"), "getMedia"),
					"getAbsolutePath"));
			// The file is read with ImageIO until it shows the turned size of 199x301.
			GalleryTest.await(program, () -> {
				java.awt.image.BufferedImage turned = javax.imageio.ImageIO.read(file);
				return turned != null && turned.getWidth() == 199 && turned.getHeight() == 301;
			});
			// with the EXIF date it was taken
			assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("2009:05:01 00:00:00"));
			program.ui(() -> {
				// Passing false closes all editors without asking about saving.
				Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage"), "closeAllEditors",
						false);
				return null;
			});
			program.stop();
			return null;
		}
	}

	private static ImageData image(int width, int height, int depth) {
		// A depth of 1 gets a black-and-white palette with pixel values (x*7+y*3)%2. Other depths
		// get a direct RGB palette with value x*1000+y, unique for each position in these sizes,
		// so a pixel in the wrong place shows. For example, (3, 2) holds 3002.
		PaletteData palette = depth == 1 ? new PaletteData(new RGB[] { new RGB(0, 0, 0), new RGB(255, 255, 255) })
				: new PaletteData(0xFF0000, 0xFF00, 0xFF);
		ImageData data = new ImageData(width, height, depth, palette);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				data.setPixel(x, y, depth == 1 ? (x * 7 + y * 3) % 2 : x * 1000 + y);
		}
		return data;
	}

	@Test
	public void rotatesImagesOfAnySizeAndDepth() {
		// Each entry is width, height and depth. 3x3 is square, and the 13-wide 1-bit image has
		// rows that do not fill whole bytes.
		int[][] sizes = { { 10, 5, 24 }, { 3, 3, 24 }, { 7, 4, 32 }, { 13, 6, 1 } };
		for (int[] size : sizes) {
			ImageData source = image(size[0], size[1], size[2]);
			ImageData right = ImageUtilities.rotate(source, SWT.RIGHT);
			ImageData left = ImageUtilities.rotate(source, SWT.LEFT);
			ImageData down = ImageUtilities.rotate(source, SWT.DOWN);
			// Turning right swaps width and height, while turning down keeps the width.
			assertTrue(right.width == size[1] && right.height == size[0] && down.width == size[0]);
			for (int y = 0; y < source.height; y++) {
				for (int x = 0; x < source.width; x++) {
					int pixel = source.getPixel(x, y);
					// For a 10x5 source, pixel (0, 0) lands at (4, 0) after right, at (0, 9) after
					// left and at (9, 4) after down.
					assertEquals(pixel, right.getPixel(source.height - 1 - y, x));
					assertEquals(pixel, left.getPixel(y, source.width - 1 - x));
					assertEquals(pixel, down.getPixel(source.width - 1 - x, source.height - 1 - y));
				}
			}
		}
	}
}
