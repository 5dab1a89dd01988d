/*
 * Keeps the media and the file format that EXIFAdapterFactory has already loaded, and answers EXIF
 * requests from that format's string meta 255.
 */
package org.midatra.exif.adapters;

import org.midatra.fileformats.IFileFormat;
import org.midatra.libraries.impl.local.derby.DerbyLocalMedia;

public class LocalJPEGEXIFSource implements IEXIFSource {

	DerbyLocalMedia media = null;
	IFileFormat fileFormat = null;
	
	public LocalJPEGEXIFSource(DerbyLocalMedia media, IFileFormat fileFormat) {
		this.media = media;
		this.fileFormat = fileFormat;
	}
	
	@Override
	public String getEXIFDataAsString() {
		// Nothing is reloaded here, so this relies on load() having run before construction.
		return fileFormat.getMetaAsString(255);
	}

	public boolean getFlashFired() {
		return false;		
	}
}
