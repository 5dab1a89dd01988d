package org.midatra.libraries.common.sql;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.common.AbstractMedia;
import org.midatra.services.impl.imagemanager.ImageService;

/**
 * A media kept in an AbstractSQLLibrary: its id, its path (meta 44), its own data (properties),
 * and its images of each definition stored by the library.
 */
public abstract class AbstractSQLMedia extends AbstractMedia {

	protected String id;

	protected ILibrary library;

	/** the media's own values, saved with its row */
	protected Properties data = new Properties();

	protected Image thumbnail = null;

	protected Image lowDefinitionImage = null;

	protected Date addDate;

	protected Date lastView;

	protected int viewCount;

	private boolean changed = false;

	private boolean error = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ILibrary getLibrary() {
		return library;
	}

	public void setLibrary(ILibrary library) {
		this.library = library;
	}

	public AbstractSQLLibrary getAbstractSQLLibrary() {
		return library instanceof AbstractSQLLibrary ? (AbstractSQLLibrary) library : null;
	}

	public String getAbsolutePath() {
		return getMetaAsString(44);
	}

	public void setAbsolutePath(String path) {
		setMeta(44, path);
	}

	public void setData(String key, String value) {
		if (value == null)
			data.remove(key);
		else
			data.setProperty(key, value);
	}

	public String getData(String key) {
		return data.getProperty(key);
	}

	/**
	 * Marks the media as changed since it was read.
	 */
	public void setChanged() {
		changed = true;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public boolean isError() {
		return error;
	}

	/**
	 * The stored thumbnail (definition 0).
	 */
	public byte[] getCompressedThumbnail() {
		return getAbstractSQLLibrary() == null ? null : getAbstractSQLLibrary().getImage(this, 0);
	}

	/**
	 * The thumbnail as an acquired image, made from the stored one, which is refreshed first when
	 * missing; null when there is none.
	 */
	public synchronized Image getThumbnail() {
		thumbnail = ImageService.getInstance().acquire(thumbnail);
		if (thumbnail == null) {
			byte[] bytes = getCompressedThumbnail();
			if (bytes == null) {
				refreshThumbnail();
				bytes = getCompressedThumbnail();
			}
			if (bytes != null)
				thumbnail = ImageService.getInstance().acquire(new Image(Display.getDefault(), new ByteArrayInputStream(bytes)));
		}
		return thumbnail;
	}

	/**
	 * The full image, read from the data of definition 4, as an acquired image.
	 */
	protected Image getImage() {
		InputStream in = getImageData(4);
		if (in == null)
			return null;
		try {
			return ImageService.getInstance().acquire(new Image(Display.getDefault(), in));
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Definitions 0 and 1 come from the library, 4 is the file at the media's path.
	 */
	public InputStream getImageData(int definition) {
		if (definition == 4) {
			try {
				return getAbsolutePath() == null ? null : new FileInputStream(getAbsolutePath());
			} catch (FileNotFoundException e) {
				return null;
			}
		}
		byte[] bytes = getAbstractSQLLibrary() == null ? null : getAbstractSQLLibrary().getImage(this, definition);
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	public long getImageDataLength(int definition) {
		if (definition == 4)
			return getAbsolutePath() == null ? 0 : new File(getAbsolutePath()).length();
		byte[] bytes = getAbstractSQLLibrary() == null ? null : getAbstractSQLLibrary().getImage(this, definition);
		return bytes == null ? 0 : bytes.length;
	}

	public abstract void refreshThumbnail();

	public abstract void refreshLowImage();

	protected abstract Image getLowDefinitionImage();

	/**
	 * Two media are equal when they are the same row of the same library.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AbstractSQLMedia) || id == null)
			return super.equals(o);
		AbstractSQLMedia other = (AbstractSQLMedia) o;
		return id.equals(other.id) && (library == null ? other.library == null : library.equals(other.library));
	}

	@Override
	public int hashCode() {
		return id == null ? super.hashCode() : id.hashCode();
	}
}
