/*
 * Command handler that asks the user for an album URL and registers it as a private album on the
 * first selected Google meta library. It needs an active window and a non-empty selection. It then
 * shows an input dialog whose validator requires GoogleUtils to extract an album, a user and a
 * token from the text. Finally it stores the album id and token in a new PrivateAlbum and
 * schedules a library refresh.
 */
package org.midatra.libraries.google;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.jobs.RefreshLibraryJob;
import org.midatra.libraries.ILibrary;
import org.midatra.utils.PlatformUtils;

public class AddPrivateAlbumHandler extends AbstractHandler {
	Logger logger = Logger.getLogger(AddPrivateAlbumHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		if (window == null) return null;

		List<ILibrary> selectedLibraries = PlatformUtils.getSelectedLibraries(event);
		if ((selectedLibraries == null) || (selectedLibraries.size() < 1)) {
			MessageDialog.openError(window.getShell(), "Error", "Please select a library first.");
			return null;
		}
		ILibrary library = selectedLibraries.get(0);
		// Only the first selected library is used; any other library type makes the command return
		// null without a message.
		if (library instanceof GoogleMetaLibrary) {
			GoogleMetaLibrary metaLibrary = (GoogleMetaLibrary) library;

			InputDialog dialog = new InputDialog(window.getShell(), Messages.album_url, Messages.album_url, null, new IInputValidator() {
				public String isValid(String newText) {
					if (GoogleUtils.getAlbum(newText) == null)
						return Messages.url_not_valid;
					if (GoogleUtils.getUser(newText) == null)
						return Messages.url_not_valid;
					if (GoogleUtils.getToken(newText) == null)
						return Messages.url_not_valid;
					return null;
				}
			});
			if (dialog.open() == Window.OK) {
				String url = dialog.getValue();
				PrivateAlbum privateAlbum = new PrivateAlbum();
				// The user part is checked by the validator but is not stored on the album.
				privateAlbum.setId(GoogleUtils.getAlbum(url));
				privateAlbum.setKey(GoogleUtils.getToken(url));
				metaLibrary.getPrivateAlbums().add(privateAlbum);

				new RefreshLibraryJob(library).schedule();

			}
		}

		return null;
	}

}
