/*
 * Declares the operations on one media file's numbered metadata and its images; FileFormatFactory
 * creates an instance for a matching extension and sets its file name before handing it out.
 */
package org.midatra.fileformats;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A file format: reads and writes the metadata and the images of a file.
 */
public interface IFileFormat {

	public String getFileName();

	public void setFileName(String fileName);

	public void load();

	public void save();

	public String getMetaAsString(int meta);

	public Date getMetaAsDate(int meta);

	/**
	 * Unlike the string and date getters, the int getter declares a checked Exception that callers
	 * must handle.
	 */
	public int getMetaAsInt(int meta) throws Exception;

	public void setMeta(int meta, String value);

	public void setMeta(int meta, Date value);

	public void setMeta(int meta, int value);

	public Map<Integer, Object> getAllMeta();

	public List<String> getLinkedFiles();

	public Image getImage() throws Exception;

	public Image getThumbnail() throws Exception;

	public void setImage(ImageData imageData);

	public void setThumbnail(ImageData imageData);

	public boolean hasCompressedThumbnail();

	public byte[] getCompressedThumbnail();

	public List<Integer> supportedMeta();

	public void transform(int transform);

	public boolean canTransform();

	public boolean canCrop();

	public void crop(Rectangle rectangle);
}
