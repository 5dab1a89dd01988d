/*
 * Turns an IMedia into a MediaEditorInput when IEditorInput is requested, so the workbench can
 * open the media in an editor; every other adapter type, and media the check rejects, gives null.
 */
package org.midatra.image.editor.adapters;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IEditorInput;
import org.midatra.libraries.IMedia;

public class MediaEditorInputAdapterFactory implements IAdapterFactory {
	Logger logger =  Logger.getLogger(MediaEditorInputAdapterFactory.class);
	
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		if(adapterType == IEditorInput.class){
			IMedia m=(IMedia)adaptableObject;
			// A failure while reading the meta value is logged and yields null, so such media is
			// simply not opened.
			try {
				// only media of type 0 can be opened in the editor
				if(m.getMetaAsInteger(50)!=0)
					return null;
				return new MediaEditorInput(m);
			} catch (Exception e) {
				logger.error(e,e);
				return null;
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class[] getAdapterList() {
		return new Class[]{IEditorInput.class};
	}
}
