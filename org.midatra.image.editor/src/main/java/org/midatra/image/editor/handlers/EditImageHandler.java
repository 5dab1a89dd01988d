/*
 * Handles a command that switches the active workbench page to the image edit perspective, then
 * opens the image editor once for each selected media item, adapted to an editor input. If an
 * editor fails to open, the error is logged and shown in a dialog.
 */
package org.midatra.image.editor.handlers;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.libraries.IMedia;
import org.midatra.utils.PlatformUtils;

public class EditImageHandler extends AbstractHandler {
	Logger logger = Logger.getLogger(EditImageHandler.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String editorId="org.midatra.image.editor.editors.ImageEditor";
		// Throws ExecutionException instead of returning null when no window is active.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		List<IMedia> selectedImages = PlatformUtils.getSelectedMedia(event);
		// A null or empty selection does nothing and leaves the perspective unchanged.
		if (window != null && editorId != null && selectedImages != null && selectedImages.size()>0 ) {
			try {
				// Open editor in edit perspective
				IPerspectiveDescriptor perspective = window.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("org.midatra.image.editor.perspectives.EditPerspective");
				// The perspective is set first so the editors open inside it.
				window.getActivePage().setPerspective(perspective);
				for(IMedia media:selectedImages){
					window.getActivePage().openEditor(media.getAdapter(IEditorInput.class), editorId, true);
				}
			} catch (PartInitException e) {
				// Opening stops at the first failure, and editors already opened stay open.
				logger.error(e,e);
				MessageDialog.openError(window.getShell(), "Error", "Error opening editor:" + e.getMessage());
			}
		}
		return null;
	}
}
