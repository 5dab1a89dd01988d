package org.midatra.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.gui.views.libraries.LibrariesView;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;

/**
 * Helpers for the workbench: selections, extension points, the desktop.
 */
public class PlatformUtils {

	static Logger logger = Logger.getLogger(PlatformUtils.class);

	/**
	 * The libraries of the command's current selection, or else of the library tree's selection;
	 * empty when none is selected.
	 */
	public static <T> List<T> getSelectedLibraries(ExecutionEvent event) {
		List<T> libraries = getSelected(HandlerUtil.getCurrentSelection(event), ILibrary.class);
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		if (libraries.isEmpty() && window != null && window.getActivePage() != null)
			libraries = getSelected(window.getActivePage().getSelection(LibrariesView.ID), ILibrary.class);
		return libraries;
	}

	/**
	 * The media of the command's current selection, empty when none is selected.
	 */
	public static <T> List<T> getSelectedMedia(ExecutionEvent event) {
		return getSelected(HandlerUtil.getCurrentSelection(event), IMedia.class);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> getSelected(ISelection selection, Class<?> type) {
		List<T> result = new ArrayList<T>();
		if (selection instanceof IStructuredSelection) {
			for (Object o : (IStructuredSelection) selection) {
				if (type.isInstance(o))
					result.add((T) o);
			}
		}
		return result;
	}

	/**
	 * Shows the folder holding the file in the desktop's file manager.
	 */
	public static void showFile(String path) {
		File file = new File(path);
		Program.launch(file.isDirectory() ? file.getAbsolutePath() : file.getAbsoluteFile().getParent());
	}

	/**
	 * The contributions of an extension point, id to name.
	 */
	public static Hashtable<String, String> getExtentionPointItems(String pointId) {
		Hashtable<String, String> items = new Hashtable<String, String>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(pointId)) {
			items.put(element.getAttribute("id"), element.getAttribute("name"));
		}
		return items;
	}

	/**
	 * Creates the class named by the attribute of the contribution with the given id; null for no
	 * id or no such contribution.
	 */
	public static Object createExecutable(String pointId, String id, String attribute) {
		if (id == null)
			return null;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(pointId)) {
			if (id.equals(element.getAttribute("id"))) {
				try {
					return element.createExecutableExtension(attribute);
				} catch (CoreException e) {
					logger.error(e, e);
				}
			}
		}
		return null;
	}
}
