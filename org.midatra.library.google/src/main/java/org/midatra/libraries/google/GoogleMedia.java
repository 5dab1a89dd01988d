/*
 * Represents one remote photo as a SQL-backed media whose pixels are fetched over HTTP from the
 * URL stored under PROPERTY_URL. Thumbnails (definition 0) and low images (1) are downloaded with
 * a size parameter added, stored in the owning library and read back from there later. The full
 * image (4) is streamed again on every call. Renaming, moving, rotating and saving metadata do
 * nothing in this class.
 */
package org.midatra.libraries.google;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.midatra.libraries.IRemoteMedia;
import org.midatra.libraries.IStreamable;
import org.midatra.libraries.common.sql.AbstractSQLMedia;
import org.midatra.services.impl.imagemanager.ImageService;

public class GoogleMedia extends AbstractSQLMedia implements Serializable, IRemoteMedia, IStreamable {

	/**
	 * Appended to the stored URL to request a smaller rendition: 160 for thumbnails, 640 for the
	 * low image.
	 */
	static final String PARAM_THUMB = "?imgmax=160";

	static final String PARAM_LOW = "?imgmax=640";

	/**
	 * Data key under which GoogleAlbumLibrary stores the photo's first content URL.
	 */
	static final String PROPERTY_URL = "url";

	private static Logger logger = Logger.getLogger(GoogleMedia.class);

	private static final long serialVersionUID = -5864173842495416202L;

	public GoogleMedia() {

	}

	@Override
	public boolean equals(Object obj) {
		// Two media are equal only when they share the same library instance and have equal
		// non-null ids; a media without an id equals only itself.
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		if (obj instanceof GoogleMedia) {
			if (getId() == null)
				return false; // Objects can be newly initialized

			if (getLibrary() == ((GoogleMedia) obj).getLibrary() && getId().equals(((GoogleMedia) obj).getId()))
				return true;
		}

		return false;
	}

	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public Date getLastView() {
		return lastView;
	}

	public void setLastView(Date lastView) {
		this.lastView = lastView;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public void increaseViewCount() {
		this.viewCount++;
	}

	public String getExtension() {
		return "";
	}

	public String getName() {
		return "";
	}

	public void setName(String name) {
	}

	public void update() {
	}

	public void moveTo(String dest) throws Exception {
	}

	public void refreshMetadata() {
	}

	@Override
	public void refreshThumbnail() {
		// Without an owning library there is nowhere to store the bytes, so nothing is downloaded.
		if (getAbstractSQLLibrary() == null) {
			return;
		}
		byte[] thumbnail = null;
		InputStream is = null;
		try {
			// For example a stored URL "u" becomes "u?imgmax=160".
			String url = data.getProperty(PROPERTY_URL) + PARAM_THUMB;
			is = new URL(url).openStream();
			if (is != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				IOUtils.copy(is, bos);
				thumbnail = bos.toByteArray();
			}
		} catch (Exception e) {
			logger.error(e, e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		// Runs after a failure too, so a failed download stores null in slot 0.
		getAbstractSQLLibrary().setImage(this, 0, thumbnail);
	}

	@Override
	public void refreshLowImage() {
		if (getAbstractSQLLibrary() == null) {
			return;
		}
		byte[] image = null;
		InputStream is = null;
		try {
			String url = data.getProperty(PROPERTY_URL) + PARAM_LOW;
			is = new URL(url).openStream();
			if (is != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				IOUtils.copy(is, bos);
				image = bos.toByteArray();
			}
		} catch (Exception e) {
			logger.error(e, e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		getAbstractSQLLibrary().setImage(this, 1, image);
	}

	public void rotate(int angle) {
	}

	@Override
	public byte[] getCompressedThumbnail() {
		// Reads slot 0 and downloads once only if it is empty; the result is still null if that
		// download failed.
		if (getAbstractSQLLibrary() == null)
			return null;
		byte[] image = getAbstractSQLLibrary().getImage(this, 0);
		if (image == null) {
			refreshThumbnail();
			image = getAbstractSQLLibrary().getImage(this, 0);
		}
		return image;
	}

	protected Image getLowDefinitionImage() {
		// Reuses the cached SWT image when acquire returns it non-null. Otherwise it loads slot 1,
		// downloading it if empty, then decodes it on the default display and registers it.
		lowDefinitionImage = ImageService.getInstance().acquire(lowDefinitionImage);

		if (lowDefinitionImage != null) {
			return lowDefinitionImage;
		}
		byte[] image = getAbstractSQLLibrary().getImage(this, 1);
		if (image == null) {
			refreshLowImage();
			image = getAbstractSQLLibrary().getImage(this, 1);
		}
		if (image != null) {
			lowDefinitionImage = new Image(Display.getDefault(), new ByteArrayInputStream(image));
			lowDefinitionImage = ImageService.getInstance().acquire(lowDefinitionImage);
		}
		return lowDefinitionImage;
	}

	/**
	 * Only definitions 0, 1 and 4 are handled; any other definition yields null.
	 */
	public Image getImage(int definition) {
		Image image = null;
		try {
			switch (definition) {
			case 0:
				image = getThumbnail();
				break;
			case 1:
				image = getLowDefinitionImage();
				break;
			case 4:
				image = getImage();
				break;
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		if (logger.isDebugEnabled()) {
			if (image == null) {
				logger.warn("getImage( " + definition + ") is null");
			}
		}
		return image;
	}

	public void refresh() {
	}

	public void saveMetadata() {
	}

	@Override
	public void generateThumbnail() {
	}

	@Override
	public Object getMetaData(int metaId) {
		return super.getMetaData(metaId);
	}

	@Override
	public void setMeta(int metaId, String value) {
		super.setMeta(metaId, value);
	}

	public boolean isImageDownloaded(int definition) {
		// Returns false for every definition.
		return false;
	}

	/**
	 * Definition 4 is streamed from the service on every call and is never cached. The caller must
	 * close the stream; null is returned on failure.
	 */
	@Override
	public InputStream getImageData(int definition) {
		if (definition == 4) {
			try {
				return new URL(data.getProperty(PROPERTY_URL)).openStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		return super.getImageData(definition);
	}

	@Override
	public long getImageDataLength(int definition) {
		// Definition 4 reports meta 51, which refresh fills from the photo's size.
		switch (definition) {
		case 4:
			return getMetaAsInteger(51).intValue();
		}
		return super.getImageDataLength(definition);
	}

	@Override
	public void refreshImage(int definition) {
		// Only 0 and 1 are downloaded and stored; any other definition, 4 included, does nothing.
		switch (definition) {
		case 0:
			refreshThumbnail();
			break;
		case 1:
			refreshLowImage();
			break;
		}
	}

	/**
	 * Decodes the streamed full image on the default display, closes the stream and registers the
	 * image with ImageService.
	 */
	protected Image getImage() {
		InputStream in = getImageData(4);
		Image img = new Image(Display.getDefault(), in);
		IOUtils.closeQuietly(in);
		ImageService.getInstance().acquire(img);
		return img;
	}

}
