/*
 * In a child JVM, builds a library over four new JPEGs and opens the full screen viewer with a
 * synthetic double click on the gallery canvas. It then drives the viewer by firing key events
 * straight at its GL canvas. The viewer is found by walking the shells, their GLCanvas children
 * and their key listeners out to the enclosing FullScreen3DViewer. Its private fields are read
 * through field. Last, three thumbnails are selected and the slideshow command must open a viewer
 * over just those three.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/**
 * J10 in the running program, under Xvfb with GLX: the full screen 3D viewer opened by a double
 * click in the gallery, driven by its keys, and the slideshow command over a selection. LWJGL 2
 * has natives for x86 only, so on other machines the viewer cannot run and this test says so.
 */
public class ViewerTest {

	@Test
	public void fullScreenViewerAndSlideshow() throws Exception {
		// On other architectures the test is skipped, not failed.
		Assume.assumeTrue("LWJGL 2 has no natives for " + System.getProperty("os.arch"), System.getProperty("os.arch")
				.matches("amd64|x86_64|x86|i386"));
		File home = Files.createTempDirectory("sharemedia").toFile();
		assertEquals(0, Program.runInNewJvm(Run.class, home.getPath()));
	}

	/**
	 * Climbs the superclasses to the first class that declares name, so inherited private fields
	 * can be read too.
	 */
	static Object field(Object object, String name) throws Exception {
		Class<?> type = object.getClass();
		while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(field -> field.getName().equals(name)))
			type = type.getSuperclass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	public static class Run {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		/**
		 * The viewer shown, found through the key listener of its GL canvas.
		 */
		static Object viewer(Program program) throws Exception {
			// Hidden or disposed shells are passed over. The first key listener that belongs to
			// FullScreen3DViewer wins.
			for (Object shell : (Object[]) Program.call(program.workbench("getDisplay"), "getShells")) {
				if ((Boolean) Program.call(shell, "isDisposed") || !(Boolean) Program.call(shell, "isVisible"))
					continue;
				for (Object child : (Object[]) Program.call(shell, "getChildren")) {
					if (child.getClass().getName().endsWith("GLCanvas")) {
						// Type 1 is SWT.KeyDown. getEventListener unwraps the listener object that
						// was registered.
						for (Object typed : (Object[]) Program.call(child, "getListeners", 1)) {
							Object listener = Program.call(typed, "getEventListener");
							if (!listener.getClass().getName().contains("FullScreen3DViewer"))
								continue;
							// from the listener out through the classes it is nested in
							while (!listener.getClass().getName().endsWith("FullScreen3DViewer")) {
								// An inner class keeps its enclosing instance in a this$ field.
								// Each pass steps one level out, until the class name ends with
								// FullScreen3DViewer.
								for (Field outer : listener.getClass().getDeclaredFields()) {
									if (outer.getName().startsWith("this$"))
										listener = field(listener, outer.getName());
								}
							}
							return listener;
						}
					}
				}
			}
			return null;
		}

		static void key(Program program, Object viewer, int keyCode) throws Exception {
			// The event goes to the glCanvas listeners directly, with no real keyboard.
			Object event = program.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getDeclaredConstructor().newInstance();
			event.getClass().getField("keyCode").set(event, keyCode);
			Program.call(field(viewer, "glCanvas"), "notifyListeners", 1, event);
		}

		static int position(Object viewer) throws Exception {
			return (Integer) Program.call(field(viewer, "viewer"), "getPosition");
		}

		static Object run(String[] args) throws Exception {
			File photos = Files.createTempDirectory("photos").toFile();
			for (int i = 0; i < 4; i++)
				Photos.jpeg(new File(photos, i + ".jpg"), 80 + i, 60, null, null, null);
			final Program program = new Program(new File(args[0]));
			program.start();
			final Object library = GalleryTest.library(program, photos);
			GalleryTest.browse(program, library, 4);
			final int right = 0x1000004, left = 0x1000003;
			program.ui(() -> {
				// Type 8 is SWT.MouseDoubleClick, sent with button 1 after a click.
				MetadataTest.click(program, 10, 30, 0);
				Object canvas = Program.call(Program.call(GalleryTest.view(program, "ShareMedia.LibraryView2"), "getCurrentView"),
						"getCanvas");
				Object event = program.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getDeclaredConstructor()
						.newInstance();
				event.getClass().getField("button").set(event, 1);
				Program.call(canvas, "notifyListeners", 8, event);
				return null;
			});
			// Polls until a viewer is found, then fetches it on the UI thread.
			GalleryTest.await(program, () -> viewer(program) != null);
			final Object viewer = program.ui(() -> viewer(program));
			program.ui(() -> {
				assertEquals(4, ((List<?>) field(viewer, "media")).size());
				int start = position(viewer);
				key(program, viewer, right);
				key(program, viewer, ' ');
				// Right and space each advance one photo and left steps back one: start+2, then
				// start+1.
				assertEquals(start + 2, position(viewer));
				key(program, viewer, left);
				assertEquals(start + 1, position(viewer));
				key(program, viewer, 'r');
				key(program, viewer, 'a');
				assertTrue((Boolean) field(viewer, "slideshow"));
				return null;
			});
			final int shown = program.ui(() -> position(viewer));
			// The running slideshow must move on by itself past the position read here.
			GalleryTest.await(program, () -> position(viewer) > shown);
			program.ui(() -> {
				// Pressing a again and then Escape (0x1B) must dispose the viewer's shell.
				key(program, viewer, 'a');
				key(program, viewer, 0x1B);
				return null;
			});
			GalleryTest.await(program, () -> (Boolean) Program.call(field(viewer, "shell"), "isDisposed"));

			// the slideshow command over three selected photos shows just those
			final int ctrl = (Integer) program.type("org.eclipse.swt", "org.eclipse.swt.SWT").getField("MOD1").get(null);
			program.ui(() -> {
				MetadataTest.click(program, 10, 30, 0);
				// Clicks with MOD1 held extend the first selection to the three photos.
				MetadataTest.click(program, 80, 30, ctrl);
				MetadataTest.click(program, 150, 30, ctrl);
				CommandsTest.execute(program, "org.midatra.actions.media.slideshow", null, null);
				return null;
			});
			// viewer is searched again because the first viewer's shell is gone and the command
			// opens a new one.
			GalleryTest.await(program, () -> viewer(program) != null && ((List<?>) field(viewer(program), "media")).size() == 3);
			program.ui(() -> {
				key(program, viewer(program), 0x1B);
				return null;
			});
			program.stop();
			return null;
		}
	}
}
