/*
 * Wraps an IMedia as workbench editor input; ImageEditor checks for this type to load its image
 * through MediaDownload and release it to ImageService, and doSave reads the media back from here.
 */
package org.midatra.image.editor.adapters;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.midatra.libraries.IMedia;

public class MediaEditorInput implements IEditorInput {
	IMedia m=null;
	
	public MediaEditorInput(IMedia m) {
		this.m=m;
	}
	
	public IMedia getMedia(){
		return m;
	}
	
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "testname";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "test";
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return null;
	}

}
