package org.midatra.image.editor.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective of the image editor: the editors take the whole window.
 */
public class EditPerspective implements IPerspectiveFactory {

	public static String ID = "org.midatra.image.editor.perspectives.EditPerspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
	}
}
