package org.midatra.libraries.impl.local.derby;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.midatra.core.IConstants;
import org.midatra.fileformats.FileFormatFactory;
import org.midatra.fileformats.IFileFormat;
import org.midatra.libraries.common.sql.AbstractSQLMedia;
import org.midatra.services.impl.imagemanager.ImageService;
import org.midatra.utils.ImageUtils;

/**
 * A file of a local library: its metadata are read from and written to the file through its file
 * format, its thumbnail and low definition are kept in the library's database.
 */
public class DerbyLocalMedia extends AbstractSQLMedia {

	static Logger logger = Logger.getLogger(DerbyLocalMedia.class);

	/** the metas read from and written to the file */
	static final int[] FILE_METAS = { 43, 42, 40, 41 };

	/**
	 * The format of the file, loaded, or null when no format reads it.
	 */
	protected IFileFormat getFileFormat() {
		IFileFormat format = FileFormatFactory.getInstance().getMediaForFile(getAbsolutePath());
		if (format != null)
			format.load();
		return format;
	}

	/**
	 * The image encoded as JPEG, or as PNG when JPEG cannot hold it.
	 */
	static byte[] encode(Image image) {
		ImageLoader loader = new ImageLoader();
		loader.data = new org.eclipse.swt.graphics.ImageData[] { image.getImageData() };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			loader.save(out, SWT.IMAGE_JPEG);
		} catch (Exception e) {
			out.reset();
			loader.save(out, SWT.IMAGE_PNG);
		}
		return out.toByteArray();
	}

	public void refreshThumbnail() {
		try {
			Image image = getFileFormat().getThumbnail();
			getAbstractSQLLibrary().setImage(this, 0, encode(image));
			ImageService.getInstance().release(image);
			thumbnail = null;
		} catch (Exception e) {
			logger.error(getAbsolutePath(), e);
		}
	}

	public void refreshLowImage() {
		try {
			Image image = getFileFormat().getImage();
			Image low = ImageUtils.resizeBestSize(image, IConstants.IMAGE_WIDTH[1], IConstants.IMAGE_HEIGHT[1]);
			ImageService.getInstance().release(image);
			getAbstractSQLLibrary().setImage(this, 1, encode(low));
			low.dispose();
			lowDefinitionImage = null;
		} catch (Exception e) {
			logger.error(getAbsolutePath(), e);
		}
	}

	protected synchronized Image getLowDefinitionImage() {
		lowDefinitionImage = ImageService.getInstance().acquire(lowDefinitionImage);
		if (lowDefinitionImage != null)
			return lowDefinitionImage;
		byte[] bytes = getAbstractSQLLibrary().getImage(this, 1);
		if (bytes == null) {
			refreshLowImage();
			bytes = getAbstractSQLLibrary().getImage(this, 1);
		}
		if (bytes != null)
			lowDefinitionImage = ImageService.getInstance().acquire(new Image(Display.getDefault(), new ByteArrayInputStream(bytes)));
		return lowDefinitionImage;
	}

	/**
	 * 0 the thumbnail, 1 the low definition, 4 the file; a missing stored image is made again.
	 */
	public Image getImage(int definition) {
		try {
			switch (definition) {
			case 0:
				if (getCompressedThumbnail() == null)
					refreshThumbnail();
				return getThumbnail();
			case 1:
				return getLowDefinitionImage();
			case 4:
				return getImage();
			}
		} catch (Exception e) {
			logger.error(getAbsolutePath(), e);
		}
		return null;
	}

	public void refreshImage(int definition) {
		if (definition == 0)
			refreshThumbnail();
		else if (definition == 1)
			refreshLowImage();
	}

	/**
	 * Reads the metadata of the file again.
	 */
	public void refreshMetadata() {
		IFileFormat format = getFileFormat();
		if (format == null)
			return;
		for (int meta : FILE_METAS) {
			if (format.getMetaAsString(meta) != null)
				setMeta(meta, format.getMetaAsString(meta));
		}
		if (format.getMetaAsDate(1) != null)
			setMeta(1, format.getMetaAsDate(1));
	}

	/**
	 * Reads the file again: its metadata, thumbnail and low definition, saved in the library, whose
	 * views then show them.
	 */
	public void refresh() {
		refreshMetadata();
		refreshThumbnail();
		refreshLowImage();
		try {
			getAbstractSQLLibrary().saveMediaToDerby(this, false);
		} catch (Exception e) {
			logger.error(getAbsolutePath(), e);
		}
		notifyListeners();
		getAbstractSQLLibrary().notifyLibraryContentUpdateListeners();
	}

	/**
	 * Writes the texts and the date to the file.
	 */
	public void saveMetadata() {
		IFileFormat format = getFileFormat();
		if (format == null)
			return;
		for (int meta : FILE_METAS)
			format.setMeta(meta, getMetaAsString(meta));
		format.setMeta(1, getMetaAsDate(1));
		format.save();
	}

	public void update() {
		saveMetadata();
	}

	public void generateThumbnail() {
		refreshThumbnail();
	}

	public void increaseViewCount() {
		Integer count = getMetaAsInteger(45);
		setMeta(45, count == null ? 1 : count + 1);
	}

	/**
	 * Turns the file a quarter (1 clockwise, 2 anticlockwise) and makes its images again.
	 */
	public void rotate(int angle) {
		IFileFormat format = getFileFormat();
		format.transform(angle);
		refreshThumbnail();
		refreshLowImage();
		notifyListeners();
		getAbstractSQLLibrary().notifyLibraryContentUpdateListeners();
	}
}
