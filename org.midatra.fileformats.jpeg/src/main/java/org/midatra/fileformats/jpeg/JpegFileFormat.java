/*
 * Wraps a JPEG file as SWT images and metadata: load() runs the base load and then reads EXIF and
 * IPTC data into allMetadata, filling only ids that are still empty. getImage decodes the whole
 * file once and caches it through imageService, while getThumbnail prefers the embedded EXIF JPEG
 * thumbnail and otherwise scales the full image down. Width and height come from EXIF tags when
 * present, or from the decoded image. transform rotates the file losslessly with LLJTran through a
 * ".tmp" copy that replaces the source. The metadata field links these paths: until load() sets
 * it, every lookup takes the decoding route.
 */
package org.midatra.fileformats.jpeg;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.iptc.IptcDirectory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import mediautil.image.jpeg.LLJTran;
import mediautil.image.jpeg.LLJTranException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.midatra.core.IConstants;
import org.midatra.fileformats.common.AbstractFileFormat;
import org.midatra.utils.ImageUtils;

public class JpegFileFormat extends AbstractFileFormat {
	
	/**
	 * Cached images; each request passes them through imageService.acquire again, and a null
	 * result makes the method build a new image.
	 */
	private Image fullImage = null;
	private Image thumbnailImage = null;
	
	static Logger logger = Logger.getLogger(JpegFileFormat.class);

	/**
	 * Set by readEXIF during load(); while null, the thumbnail, width and height paths decode the
	 * full image instead.
	 */
	protected Metadata metadata = null;
	
	public Image getImage() throws Exception {
		// Locking on this keeps two callers from both finding the cache empty and each decoding
		// the file.
		synchronized(this) {
			fullImage = imageService.acquire(fullImage);
			if (fullImage==null) {
				Image image = new Image(Display.getCurrent() , fileName);	
				if (image==null) {
					throw new Exception("Cannot load image");
				}
				fullImage = imageService.acquire(image);
			}
			return fullImage;
		}
	}

	public Image getThumbnail() throws Exception {
		synchronized(this) {
			thumbnailImage = imageService.acquire(thumbnailImage);
			if (thumbnailImage!=null) 
				return thumbnailImage;
	
			ExifDirectory directory = null;
			
			if (metadata!=null)
				directory = (ExifDirectory)metadata.getDirectory(ExifDirectory.class);
			
			if (directory!=null && directory.containsThumbnail()) {
				logger.debug("Trying to load internal thumbnail....");
				// If the compression tag cannot be read, ttype stays 0, the JPEG branch below is
				// skipped and the thumbnail is scaled from the full image.
				int ttype = 0;
				try {
					ttype = directory.getInt(ExifDirectory.TAG_COMPRESSION);
				} catch(Throwable e) {
					logger.error("Unable to determine thumbnail type " + e.getMessage());
				}
	
				byte[] tdata = null;
				try {
					tdata = directory.getThumbnailData();
				} catch(MetadataException e) {
					logger.error("Error when reading thumbnail");
				}
				
				if (ttype==ExifDirectory.COMPRESSION_JPEG && tdata!=null) {
					logger.debug("Trying to load internal thumbnail (JPG)....");
	
					ByteArrayInputStream bais = new ByteArrayInputStream(tdata);
					Image image = new Image(Display.getCurrent(), bais);
	
					// The target box is the first entry of the IMAGE_WIDTH and IMAGE_HEIGHT
					// tables.
					Point ps = ImageUtils.getBestSize(new Point(image.getBounds().width , image.getBounds().height), 
									new Point(IConstants.IMAGE_WIDTH[0], IConstants.IMAGE_HEIGHT[0]));
	
					if (ImageUtils.isResizeRequired(image, ps.x, ps.y) ) {
						thumbnailImage = ImageUtils.resize(image, ps.x, ps.y);
						// The unscaled embedded image is no longer referenced once the resized
						// copy exists, so it is disposed at once.
						image.dispose();
					} else {
						thumbnailImage = image;
					}
					thumbnailImage = imageService.acquire(thumbnailImage);
				}
				// Without a readable JPEG thumbnail, the thumbnail is scaled from the full image.
				if (thumbnailImage!=null)
					return thumbnailImage;
			}
			
	
			Image image = getImage();	
			Point ps = ImageUtils.getBestSize(new Point(image.getBounds().width , image.getBounds().height), 
							new Point(IConstants.IMAGE_WIDTH[0], IConstants.IMAGE_HEIGHT[0]));
	
			if (ImageUtils.isResizeRequired(image, ps.x, ps.y)) {
				thumbnailImage = ImageUtils.resize(image, ps.x, ps.y);
				// The full image goes back to imageService because the thumbnail is a separate
				// resized copy.
				imageService.release(image);
				thumbnailImage = imageService.acquire(thumbnailImage);
			} else {
				// Here the thumbnail is the same Image object as fullImage and keeps the reference
				// acquired by getImage.
				thumbnailImage = image;
			}
			return thumbnailImage;
		}
	}

	private void readMetadata() {
		readEXIF();
	}
	
	
	private void readEXIF() {
		logger.debug("readEXIF");
		
		// JPEG Part
		File f = new File(getFileName());
		try {
			if (f.exists()) {
				metadata = JpegMetadataReader.readMetadata(f);
			}
		} catch (JpegProcessingException e) {
			logger.error(e,e);
			return;
		}


		// Check metadatas
		if (metadata==null) return;

		// IPTC Part
		IptcDirectory iptcDir = (IptcDirectory)metadata.getDirectory(IptcDirectory.class);
		// trimToEmpty turns a missing tag into "", so these ids are still set; ids already
		// present, for example from super.load(), keep their values.
		updateMetaIfEmpty(43,StringUtils.trimToEmpty(iptcDir.getString(IptcDirectory.TAG_CAPTION)));
		updateMetaIfEmpty(42,StringUtils.trimToEmpty(iptcDir.getString(IptcDirectory.TAG_HEADLINE)));
		updateMetaIfEmpty(40,StringUtils.trimToEmpty(iptcDir.getString(IptcDirectory.TAG_WRITER)));
		updateMetaIfEmpty(41,StringUtils.trimToEmpty(iptcDir.getString(IptcDirectory.TAG_KEYWORDS)));

		
		// EXIF Part
		ExifDirectory exifDir = (ExifDirectory)metadata.getDirectory(ExifDirectory.class);
		try {
			// A missing or unparsable date is only logged, and the tag dump below is still built.
			Date shotDate = exifDir.getDate(ExifDirectory.TAG_DATETIME_ORIGINAL);
			updateMetaIfEmpty(1,shotDate);
		} catch (MetadataException e) {
			logger.error(e,e);
		}
		
		createAllMetadataEntry(exifDir);			
	}

	private void updateMetaIfEmpty(int metaId, Object value) {
		// The first value written for an id wins, so a reload cannot overwrite it.
		if (!allMetadata.containsKey(metaId)) {
			allMetadata.put(metaId, value);
		}
	}
	
	/**
	 * Create the EXIF entry that stores all metadata found on the file.
	 *  
	 */
	public void createAllMetadataEntry(ExifDirectory metaDir) { 
		// Each tag adds a line of the form "name description \n", and the whole text goes under id
		// 255, replacing any earlier value.
		StringBuilder sb = new StringBuilder();
		Iterator it = metaDir.getTagIterator();
		while (it.hasNext()) {
			Tag t = (Tag)it.next();
			try {
				
				sb.append(t.getTagName()+ " " + metaDir.getDescription(t.getTagType()) +" \n") ;
			} catch (MetadataException e) {
				logger.error(e,e);
			}
		}		
		allMetadata.put(new Integer(255),sb.toString());
	}
	
	/**
	 * True only for an embedded thumbnail with JPEG compression.
	 */
	public boolean hasCompressedThumbnail() {
		if (getCompressedThumbnail()!=null)
			return true;
		return false;
	}
	
	public byte[] getCompressedThumbnail() {
		if (metadata==null)
			return null;
		
		ExifDirectory directory = (ExifDirectory)metadata.getDirectory(ExifDirectory.class);
		if (directory.containsThumbnail()) {
			logger.debug("Trying to load internal thumbnail....");
			int ttype = 0;
			try {
				ttype = directory.getInt(ExifDirectory.TAG_COMPRESSION);
			} catch(Throwable e) {
				logger.error("Unable to determine thumbnail type " + e.getMessage());
			}

			byte[] tdata = null;
			try {
				tdata = directory.getThumbnailData();
			} catch(MetadataException e) {
				logger.error(e,e);
			}
			// tdata can still be null here if reading the bytes failed, so callers may get null
			// even for a JPEG thumbnail.
			if (ttype == ExifDirectory.COMPRESSION_JPEG) {
				// we return the JPEG thumbnail
				return tdata;
			}
		}
	
		return null;
	}

	public void transform(int type) {
		if (logger.isDebugEnabled()) {
			logger.debug("RotateJob : " + type);
		}
	
		// Type 1 gives ROT_90 and type 2 gives ROT_270; any other type leaves lljType at 0.
		int lljType = 0;
		switch(type) {
			case 1 :
				lljType = LLJTran.ROT_90;
				break;
			case 2 :
				lljType = LLJTran.ROT_270;
				break;
			default :
		}
		
		File src = new File(getFileName());
		File dst = new File(getFileName() + ".tmp");
		
		LLJTran llj = new LLJTran(src);
		try {
			llj.read(3, true);
			int lljOp = 777;
			OutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
			try {
				llj.transform(lljType, lljOp);
				llj.save(os, 768);
			} finally {
				// Closing in finally flushes the buffered stream before the file is renamed and
				// releases the handle if the save throws.
				os.close();
			}
			// The source is deleted first because File.renameTo onto an existing file fails on
			// some platforms.
			src.delete();
			dst.renameTo(src);
		} catch (LLJTranException llje) {
			llje.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Runs after either caught exception; a ".tmp" file left by a failed save is removed.
		dst.delete();
		// Frees the image data LLJTran holds in memory, after success and after failure.
		llj.freeMemory();		
	}
	
	public boolean canTransform() {
		return false;
	}

	public boolean canCrop() {
		return false;
	}

	public void crop(Rectangle rect) {	
	}

	@Override
	public void save() {
		super.save();
	}
	
	@Override
	public void load() {
		// The base load runs first, so its values in allMetadata take precedence over the EXIF and
		// IPTC values.
		super.load();
		
		readMetadata();
	}

	public void setImage(ImageData data) {
		
	}
	
	public void setThumbnail(ImageData data) {
		
	}

	public List<Integer> supportedMeta() {
		return null;
	}

	private int getHeight() throws Exception {
		int height = 0;

		if (metadata==null) {
			Image image = getImage();
			if (image!=null) {
				height = image.getBounds().height;
				imageService.release(image);
			}
			return height;
		}
		
		ExifDirectory directory = (ExifDirectory)metadata.getDirectory(ExifDirectory.class);

		try {
			// A missing tag throws MetadataException, which falls back to decoding the image and
			// releasing it once it has been measured.
			height = directory.getInt(ExifDirectory.TAG_EXIF_IMAGE_HEIGHT);
		} catch(MetadataException e) {
			Image image = getImage();
			if (image!=null) {
				height = image.getBounds().height;
				imageService.release(image);
			}
		}
		return height;
	}
	
	private int getWidth() throws Exception {
		int width = 0;
		
		if (metadata==null) {
			Image image = getImage();
			if (image!=null) {
				width = image.getBounds().width;
				imageService.release(image);
			}
			return width;
		}
		
		ExifDirectory directory = (ExifDirectory)metadata.getDirectory(ExifDirectory.class);

		try {
			// Works like getHeight: the EXIF width tag first, then the decoded image.
			width = directory.getInt(ExifDirectory.TAG_EXIF_IMAGE_WIDTH);
		} catch(MetadataException e) {
			Image image = getImage();
			if (image!=null) {
				width = image.getBounds().width;
				imageService.release(image);
			}
		}
		return width;
	}
	
	/**
	 * 4 maps to width, 5 to height and 51 to the file size; every other id yields 0.
	 */
	public int getMetaAsInt(int metaId) throws Exception {
		switch (metaId) {
			case 4 :
				return getWidth();
			case 5 :
				return getHeight();
			case 50 :
				return 0;
			case 51 :
				// File.length() gives 0 for a missing file, and the int cast wraps sizes above
				// 2^31-1, so 3,000,000,000 bytes becomes -1,294,967,296.
				return (int) new File(fileName).length();
		}
		return 0;
	}

}
