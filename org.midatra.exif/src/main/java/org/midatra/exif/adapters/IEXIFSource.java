/*
 * Contract for reading EXIF data as one string; EXIFSection calls it to fill its text box.
 */
package org.midatra.exif.adapters;

public interface IEXIFSource {
	
	public String getEXIFDataAsString();

}
