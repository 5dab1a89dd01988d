package org.midatra.libraries;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;
import org.midatra.libraries.acl.IACLItem;

/**
 * A media of a library. Metadata are numbered (1 date, 40 author, 42 headline, ...), images by
 * definition (0 thumbnail, 1 low definition, 4 original).
 */
public interface IMedia extends IAdaptable {

	public String getId();

	/**
	 * Returns the library holding the media, null for a loose file.
	 */
	public ILibrary getLibrary();

	public String getAbsolutePath();

	public String getMetaAsString(int meta);

	public Date getMetaAsDate(int meta);

	public Integer getMetaAsInteger(int meta);

	public Object getMetaData(int meta);

	public void setMeta(int meta, String value);

	public void setMeta(int meta, Date value);

	public void setMeta(int meta, int value);

	/**
	 * Returns an image acquired from the ImageService, which the caller releases.
	 */
	public Image getImage(int definition);

	public InputStream getImageData(int definition);

	public long getImageDataLength(int definition);

	public void refreshImage(int definition);

	public void refreshMetadata();

	public void refresh();

	public void rotate(int angle);

	public void generateThumbnail();

	public byte[] getCompressedThumbnail();

	public void increaseViewCount();

	public void saveMetadata();

	public void update();

	public List<IACLItem> getACL();

	public void addMediaChangeListener(IMediaChangeListener listener);

	public void removeMediaChangeListener(IMediaChangeListener listener);

	/**
	 * Tells the change listeners that the media changed.
	 */
	public void notifyListeners();
}
