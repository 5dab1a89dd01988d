/*
 * Opens one EditWindowSingle per selected media, one after another in selection order; with
 * nothing selected no window opens.
 */
package org.midatra.commands.media.edit;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.commands.media.edit.gui.EditWindowSingle;
import org.midatra.libraries.IMedia;
import org.midatra.utils.PlatformUtils;

/**
 * Edits the metadata of each selected media in the edit dialog.
 */
public class EditMediaHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<IMedia> media = PlatformUtils.getSelectedMedia(event);
		for (IMedia m : media) {
			// getActiveShellChecked throws ExecutionException when there is no active shell, which
			// ends the loop for the remaining media.
			new EditWindowSingle(HandlerUtil.getActiveShellChecked(event), m).open();
		}
		return null;
	}
}
