/*
 * Adapts a DerbyLocalMedia to IEXIFSource. getAdapter requires the media's integer meta 50 to be
 * zero, resolves a file format for the media's absolute path, and loads it. It wraps the media and
 * format in a LocalJPEGEXIFSource only when the format's string meta 255 is non-empty; every other
 * path returns null.
 */
package org.midatra.exif.adapters;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdapterFactory;
import org.midatra.fileformats.FileFormatFactory;
import org.midatra.fileformats.IFileFormat;
import org.midatra.libraries.impl.local.derby.DerbyLocalMedia;

public class EXIFAdapterFactory implements IAdapterFactory {

	public EXIFAdapterFactory() {
			   
	}

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IEXIFSource.class) {
			// The cast assumes any object adapted here to IEXIFSource is a DerbyLocalMedia;
			// anything else throws ClassCastException.
			DerbyLocalMedia dlm = (DerbyLocalMedia)adaptableObject;
			/*
			 * Check if the type is correct
			 */
			
			if (dlm.getMetaAsInteger(50).intValue() == 0) {
				
				/*
				 * Check if there is EXIF data in the first place.
				 */
				
				
				String path = dlm.getAbsolutePath();
				IFileFormat fileFormat = FileFormatFactory.getInstance().getMediaForFile(path);
				if (fileFormat != null) {
					/*
					 * Load the EXIF data.
					 */
					fileFormat.load();
					
					// StringUtils.isEmpty treats null and "" alike, so either gives no adapter.
					if (!StringUtils.isEmpty(fileFormat.getMetaAsString(255))) {
						return new LocalJPEGEXIFSource(dlm, fileFormat);
					} 
				}
			}
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] {IEXIFSource.class};
	}
	
}
