/*
 * Lets the platform adapt an ImageEditor to the SWT Image it currently shows; Image is the only
 * adapter type offered, and any other requested type gives null.
 */
package org.midatra.image.editor.adapters;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.swt.graphics.Image;
import org.midatra.image.editor.editors.ImageEditor;

public class ImageEditorImageAdapterFactory implements IAdapterFactory {
	Logger logger =  Logger.getLogger(ImageEditorImageAdapterFactory.class);

	/**
	 * The adaptable object is cast to ImageEditor without a check, and the result stays null until
	 * that editor has loaded its image.
	 */
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		if(adapterType == Image.class){
			return ((ImageEditor)adaptableObject).getImage(); 
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Class[] getAdapterList() {
		return new Class[]{Image.class};
	}

}
