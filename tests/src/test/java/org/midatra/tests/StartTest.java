/*
 * Starts the program twice over one temporary home, each time in a child JVM that must exit with
 * 0. FirstStart checks the window title, the simple perspective with its four views, a tray item
 * and the fade to an opaque window. It then switches to the advanced perspective, opens the
 * Progress view and stops. SecondStart, on the same home, expects that layout back. Every
 * workbench object is reached by calls by name through Program.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J1 and J2: the program starts on its window and perspectives, and brings its layout back at the
 * next start. Each start runs in a JVM of its own, as SWT can start only once in one.
 */
public class StartTest {

	/**
	 * Only called inside program.ui, where workbench calls are made.
	 */
	static Object page(Program program) throws Exception {
		return Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage");
	}

	@Test
	public void opensTheWindowAndBringsTheLayoutBack() throws Exception {
		File home = Files.createTempDirectory("sharemedia").toFile();
		// The second run reads the layout that the first left in this home, so both runs take the
		// same path, in this order.
		assertEquals(0, Program.runInNewJvm(FirstStart.class, home.getPath()));
		assertEquals(0, Program.runInNewJvm(SecondStart.class, home.getPath()));
	}

	public static class FirstStart {
		public static void main(String[] args) {
			// The parent JVM sees only the exit status that Program.exit produces from run.
			Program.exit(() -> run(args));
		}

		static Object run(String[] args) throws Exception {
			final Program program = new Program(new File(args[0]));
			program.start();
			final String[] views = { "ShareMedia.LibrariesView", "org.midatra.views.query", "ShareMedia.ThumbnailView",
					"ShareMedia.LibraryView2" };
			program.ui(() -> {
				Object shell = Program.call(program.workbench("getActiveWorkbenchWindow"), "getShell");
				assertEquals("Share Media", Program.call(shell, "getText"));
				Object page = page(program);
				assertEquals("org.midatra.perspectives.simple", Program.call(Program.call(page, "getPerspective"), "getId"));
				for (String view : views)
					assertNotNull(view, Program.call(page, "findView", view));
				Object tray = Program.call(Program.call(shell, "getDisplay"), "getSystemTray");
				assertTrue((Integer) Program.call(tray, "getItemCount") > 0);
				// J2: the advanced perspective, with the Progress view
				Object perspective = Program.call(program.workbench("getPerspectiveRegistry"), "findPerspectiveWithId",
						"org.midatra.perspectives.advanced");
				Program.call(page, "setPerspective", perspective);
				Program.call(page, "showView", "org.eclipse.ui.views.ProgressView");
				return null;
			});
			// the fade-in ends on an opaque window
			Thread.sleep(2500);
			// An alpha of 255 is fully opaque. The value is read through program.ui and returned
			// to this thread for the check.
			assertEquals(255, (int) program.ui(() -> Program.call(Program.call(program.workbench(
					"getActiveWorkbenchWindow"), "getShell"), "getAlpha")));
			program.stop();
			return null;
		}
	}

	public static class SecondStart {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		static Object run(String[] args) throws Exception {
			final Program program = new Program(new File(args[0]));
			program.start();
			program.ui(() -> {
				Object page = page(program);
				assertEquals("org.midatra.perspectives.advanced", Program.call(Program.call(page, "getPerspective"), "getId"));
				assertNotNull(Program.call(page, "findView", "org.eclipse.ui.views.ProgressView"));
				return null;
			});
			program.stop();
			return null;
		}
	}
}
