/*
 * Checks the main menu's commands in a separate JVM with a fresh home folder: the test method runs
 * Run.main there and wants exit status 0. Run starts the program and drives the workbench through
 * reflection, with execute building a ParameterizedCommand and running it through the handler
 * service as a menu item would. The first program.ui block covers a view, the preference pages,
 * the menus and a new window; the modal Preferences dialog is then opened through asyncExec and
 * polled for before the program is quit and stopped.
 */
package org.midatra.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * J2 and J3: the main menu's commands in the running program: open a view, preferences with every
 * page, a new window, and quit.
 */
public class CommandsTest {

	@Test
	public void mainMenuCommands() throws Exception {
		File home = Files.createTempDirectory("sharemedia").toFile();
		assertEquals(0, Program.runInNewJvm(Run.class, home.getPath()));
	}

	/**
	 * Runs the command, with one parameter when given, as a menu item does.
	 */
	static Object execute(Program program, String id, String parameter, String value) throws Exception {
		Object window = program.workbench("getActiveWorkbenchWindow");
		Class<?> commands = program.type("org.eclipse.ui.workbench", "org.eclipse.ui.commands.ICommandService");
		Class<?> handlers = program.type("org.eclipse.ui.workbench", "org.eclipse.ui.handlers.IHandlerService");
		Object command = Program.call(Program.call(window, "getService", commands), "getCommand", id);
		Map<String, String> parameters = parameter == null ? Collections.<String, String> emptyMap()
				: Collections.singletonMap(parameter, value);
		Object parameterized = Program.call(program.type("org.eclipse.core.commands",
				"org.eclipse.core.commands.ParameterizedCommand"), "generateCommand", command, parameters);
		// The null second argument means no triggering SWT event is handed to the handler.
		return Program.call(Program.call(window, "getService", handlers), "executeCommand", parameterized, null);
	}

	public static class Run {
		public static void main(String[] args) {
			Program.exit(() -> run(args));
		}

		static Object run(String[] args) throws Exception {
			final Program program = new Program(new File(args[0]));
			program.start();
			program.ui(() -> {
				execute(program, "org.midatra.commands.openView", "org.midatra.commands.view.id",
						"org.eclipse.ui.views.ProgressView");
				Object page = Program.call(program.workbench("getActiveWorkbenchWindow"), "getActivePage");
				assertNotNull(Program.call(page, "findView", "org.eclipse.ui.views.ProgressView"));

				List<String> pages = new ArrayList<String>();
				// getElements(0) asks the PreferenceManager for pre-order, so nested pages such as
				// Local library are listed along with the top-level ones.
				for (Object node : (List<?>) Program.call(program.workbench("getPreferenceManager"), "getElements", 0))
					pages.add((String) Program.call(node, "getLabelText"));
				assertTrue(pages.toString(), pages.containsAll(Arrays.asList("Library", "Table view", "Viewers",
						"Local library", "Organizer")));

				// the Options menu opens the views, the Metadata view among them
				List<Object> entries = new ArrayList<Object>();
				Object bar = Program.call(Program.call(program.workbench("getActiveWorkbenchWindow"), "getShell"), "getMenuBar");
				for (Object item : (Object[]) Program.call(bar, "getItems")) {
					Object menu = Program.call(item, "getMenu");
					// 22 is the SWT Show event; firing it lets each menu add the items it fills in
					// only when it opens, before getItems reads them.
					Program.call(menu, "notifyListeners", 22, program.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event")
							.getDeclaredConstructor().newInstance());
					for (Object entry : (Object[]) Program.call(menu, "getItems"))
						entries.add(Program.call(entry, "getText"));
				}
				assertTrue(entries.toString(), entries.containsAll(Arrays.asList("Progress", "Metadata")));

				execute(program, "org.midatra.commands.newWindow", null, null);
				// newWindow must leave two workbench windows; the active one is then closed so a
				// single window is left for the steps that follow.
				assertEquals(2, program.workbench("getWorkbenchWindowCount"));
				Program.call(program.workbench("getActiveWorkbenchWindow"), "close");
				return null;
			});
			// the preferences dialog is modal: it is opened later, and closed once it shows
			Object display = program.workbench("getDisplay");
			Program.call(display, "asyncExec", (Runnable) () -> {
				try {
					execute(program, "org.midatra.commands.preferences", null, null);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			Object dialog = null;
			// Polled every 200 ms, at most 50 times, so the dialog has about 10 seconds to show
			// before assertNotNull fails; each check runs through program.ui and yields the shell
			// only when the active one is titled Preferences.
			for (int i = 0; i < 50 && dialog == null; i++) {
				Thread.sleep(200);
				dialog = program.ui(() -> {
					Object shell = Program.call(display, "getActiveShell");
					return shell != null && "Preferences".equals(Program.call(shell, "getText")) ? shell : null;
				});
			}
			assertNotNull("the Preferences dialog", dialog);
			final Object shell = dialog;
			program.ui(() -> Program.call(shell, "close"));
			// Quit is run only after the dialog is closed, and stop follows it.
			program.ui(() -> execute(program, "org.midatra.commands.quit", null, null));
			program.stop();
			return null;
		}
	}
}
