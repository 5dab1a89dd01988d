/*
 * A media item of a remote Jabber library, whose bytes are fetched on demand through Protocol.get.
 * Each request uses the owning JabberLibrary's user and library id together with this media's id.
 * Index 0 is the thumbnail, 1 the low-definition image and 4 the full file. Thumbnail and
 * low-definition bytes are kept in the library's SQL store through setImage, so later reads can
 * skip the network. Every fetch casts library to JabberLibrary, so the media must belong to one.
 */
package org.midatra.jabber.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.midatra.jabber.protocol.Protocol;
import org.midatra.libraries.IRemoteMedia;
import org.midatra.libraries.common.sql.AbstractSQLMedia;
import org.midatra.services.impl.imagemanager.ImageService;

public class JabberMedia extends AbstractSQLMedia implements IRemoteMedia {
	private static Logger logger = Logger.getLogger(JabberMedia.class);

	private JabberUser getJabberUser() {
		return ((JabberLibrary) library).jabberUser;
	}

	public JabberMedia() {
		super();
	}

	public InputStream getFileData() {
		return Protocol.getInstance().get(getJabberUser(), ((JabberLibrary) library).getLibraryId(), id,
				4);
	}

	public long getThumbnailDataLength() {
		return 0;
	}

	public void refresh() {

	}

	public void saveMetadata() {

	}

	public void generateThumbnail() {

	}

	public boolean isImageDownloaded(int index) {
		return false;
	}

	public void increaseViewCount() {

	}

	public void refreshMetadata() {

	}

	@Override
	public void refreshThumbnail() {
		JabberLibrary jabberLibrary = (JabberLibrary) library;
		InputStream is = Protocol.getInstance().get(getJabberUser(),
				jabberLibrary.getLibraryId(), getId(), 0);
		try {
			// A null stream leaves the stored thumbnail as it was. The whole stream is buffered in
			// memory before it is stored, and finally closes it on every path.
			if (is == null)
				return;
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			IOUtils.copy(is, bOut);
			if (getAbstractSQLLibrary() == null)
				return;
			getAbstractSQLLibrary().setImage(this, 0,
					bOut.toByteArray());
		} catch (IOException e) {
			logger.error(e, e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	@Override
	public void refreshLowImage() {
		JabberLibrary jabberLibrary = (JabberLibrary) library;
		InputStream is = null;
		try {
			is = Protocol.getInstance().get(getJabberUser(),
					jabberLibrary.getLibraryId(), getId(), 1);
			if (is == null)
				return;
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			IOUtils.copy(is, bOut);
			if (getAbstractSQLLibrary() == null)
				return;
			getAbstractSQLLibrary().setImage(this, 1, bOut.toByteArray());
		} catch (MalformedURLException e) {
			logger.error(e,e);
		} catch (IOException e) {
			logger.error(e,e);
		} finally {
			IOUtils.closeQuietly(is);
		}

	}

	@Override
	protected Image getLowDefinitionImage() {
		// Offers the image already held to ImageService first, and returns it when one comes back.
		lowDefinitionImage = ImageService.getInstance().acquire(lowDefinitionImage);
		if (lowDefinitionImage != null)
			return lowDefinitionImage;
		// Without a held image, the bytes in store slot 1 are decoded instead.
		byte[] data = getAbstractSQLLibrary().getImage(this, 1);
		// not stored locally yet: fetch it from the remote user
		if (data == null) {
			refreshLowImage();
			data = getAbstractSQLLibrary().getImage(this, 1);
		}
		if (data != null) {
			// The bytes are decoded into an SWT image on the default display, then passed through
			// ImageService like the held one.
			lowDefinitionImage = new Image(Display.getDefault(), new ByteArrayInputStream(data));
			lowDefinitionImage = ImageService.getInstance().acquire(lowDefinitionImage);
		}
		return lowDefinitionImage;
	};

	public Image getImage(int imageType) {
		Image img = null;
		try {
			// Types other than 0, 1 and 4 return null; exceptions from loading are logged and also
			// give null.
			switch (imageType) {
			case 0:
				img = getThumbnail();
				break;
			case 1:
				img = getLowDefinitionImage();
				break;
			case 4:
				img = getImage();
				break;
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		// The null warning is written only when debug logging is enabled.
		if (logger.isDebugEnabled())
			if(img == null)
				logger.warn("getImage( " + imageType + ") is null");
		return img;
	}

	public void rotate(int degree) {

	}

	public void update() {

	}

	@Override
	public InputStream getImageData(int index) {
		JabberLibrary jabberLibrary = (JabberLibrary) library;
		// Streams the given index straight from the contact, without reading or writing the local
		// store.
		return Protocol.getInstance().get(getJabberUser(),
				jabberLibrary.getLibraryId(), getId(), index);
	}

	@Override
	public String getAbsolutePath() {
		return "jabber";
	}

	@Override
	public void refreshImage(int index) {
		// Only slots 0 and 1 can be refreshed; other indexes are ignored.
		switch (index) {
		case 0:
			refreshThumbnail();
			break;
		case 1:
			refreshLowImage();
			break;
		}
	}
}
