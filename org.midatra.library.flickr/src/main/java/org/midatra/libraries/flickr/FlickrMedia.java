/*
 * Represents one Flickr photo inside an SQL-backed library and downloads its pixels over HTTP only
 * when they are asked for. The thumbnail and medium URLs that FlickrAlbumLibrary.refresh stores in
 * the media's data are fetched on demand and cached in the owning library as image slots 0 and 1.
 * getImage and refreshImage choose between these paths by a definition number. The editing and
 * update methods do nothing.
 */
package org.midatra.libraries.flickr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.midatra.libraries.IRemoteMedia;
import org.midatra.libraries.IStreamable;
import org.midatra.libraries.common.sql.AbstractSQLMedia;
import org.midatra.services.impl.imagemanager.ImageService;

public class FlickrMedia extends AbstractSQLMedia implements Serializable, IRemoteMedia, IStreamable {

	private static final long serialVersionUID = -745303996909492312L;

	public FlickrMedia() {
        super();
    }

    /**
     * Two FlickrMedia are equal only when they belong to the same library object (a reference
     * comparison) and have equal non-null ids. A media whose id is null equals only itself.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (o instanceof FlickrMedia) {
            if (getId() == null) {
                return false;
            }

            if (getLibrary() == ((FlickrMedia) o).getLibrary()
                    && getId().equals(((FlickrMedia) o).getId())) {
                return true;
            }
        }

        return false;
    }

    public void generateThumbnail() {}

    public void increaseViewCount() {}

    public void refresh() {}

    public void refreshMetadata() {}

    public void rotate(int angle) {}

    public void saveMetadata() {}

	public void update() {}

	/**
	 * Always false, so no image is ever reported as already downloaded.
	 */
	public boolean isImageDownloaded(int index) {
		return false;
	}
	
	@Override
	public void setMeta(int item, String value) {
		super.setMeta(item, value);
	}

	/**
	 * Downloads thumb_url and stores the bytes in image slot 0 of the owning library. A missing
	 * property makes new URL throw MalformedURLException, which is printed. Without a library, the
	 * bytes are downloaded and then discarded.
	 */
	public void refreshThumbnail() {
		InputStream is = null;
		try {
			is = new URL(data.getProperty("thumb_url")).openStream();
			if (is == null) {
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copy(is, baos);
			
			if (getAbstractSQLLibrary() != null) {
				getAbstractSQLLibrary().setImage(this, 0, baos.toByteArray());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * On a cache miss this starts the download but still returns null, so the thumbnail shows up
	 * on a later call.
	 */
	public byte[] getCompressedThumbnail() {
		if (getAbstractSQLLibrary() == null) {
			return null;
		}
		byte[]  ret = getAbstractSQLLibrary().getImage(this, 0);
		if (ret == null) {
			refreshThumbnail();
		}
		return ret;
	}

	/**
	 * First tries to reacquire the cached Image through ImageService. On a miss it reads slot 1,
	 * downloading medium_url first if the slot is empty, then decodes the bytes into a new SWT
	 * Image and registers it with ImageService. Unlike getCompressedThumbnail, it downloads before
	 * returning and calls the library without a null check.
	 */
	protected Image getLowDefinitionImage() {
		lowDefinitionImage = ImageService.getInstance().acquire(lowDefinitionImage);

		if (lowDefinitionImage != null) {
			return lowDefinitionImage;
		}
		byte[] imageData = getAbstractSQLLibrary().getImage(this, 1);
		if (imageData == null) {
			refreshLowImage();
			imageData = getAbstractSQLLibrary().getImage(this, 1);
		}
		
		if (imageData != null) {
			lowDefinitionImage = new Image(Display.getDefault(), new ByteArrayInputStream(imageData));
			lowDefinitionImage = ImageService.getInstance().acquire(lowDefinitionImage);
		}
		
		return lowDefinitionImage;
	}


	/**
	 * Definitions other than 0, 4 and 1 return null, as does any exception thrown by the getters.
	 */
	public Image getImage(int definition) {
		Image ret = null;
		try {
			switch (definition) {
			case 0:
				ret = getThumbnail();
				break;
			case 4:
				ret = getImage();
				break;
			case 1:
				ret = getLowDefinitionImage();
				break;				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Copies one byte at a time through buffered wrappers until end of stream, then flushes and
	 * closes both streams, so the caller's streams cannot be used again afterwards.
	 */
	private void copy(InputStream is, OutputStream os) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		int nChar;
		while (true) {
			nChar = bis.read();
			if (nChar == -1)
				break;
			bos.write(nChar);
		}
		bos.flush();

		
		if (bis != null)
			bis.close();		
		if (bos != null)
			bos.close();		
	}

	/**
	 * Only definitions 0 and 1 trigger a download; any other value does nothing.
	 */
	public void refreshImage(int definition) {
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
	 * Mirrors refreshThumbnail, but downloads medium_url into image slot 1.
	 */
	public void refreshLowImage() {
		InputStream is = null;
		try {
			is = new URL(data.getProperty("medium_url")).openStream();
			if (is == null) {
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copy(is, baos);
			
			if (getAbstractSQLLibrary() != null) {
				getAbstractSQLLibrary().setImage(this, 1, baos.toByteArray());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}
		
	}   
}
