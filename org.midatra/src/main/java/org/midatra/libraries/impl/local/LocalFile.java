/*
 * Represents a media file on the local disk by its path, reading and writing metadata through a
 * file format handler that FileFormatFactory picks for the file name. The handler is created and
 * loaded lazily and cached in the file field. refreshMetadata drops and reloads it, then copies
 * selected fields into the inherited metadata, while saveMetadata copies string and date fields
 * back and saves. Most other media operations return null, zero or false or do nothing, and the
 * file bytes are reachable only through image position 4.
 */
package org.midatra.libraries.impl.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.midatra.core.IConstants;
import org.midatra.fileformats.FileFormatFactory;
import org.midatra.fileformats.IFileFormat;
import org.midatra.libraries.common.AbstractMedia;

public class LocalFile extends AbstractMedia  implements IConstants {

	Logger logger = Logger.getLogger(LocalFile.class);
	
	private String filename;
	IFileFormat file = null;

	/**
	 * Returns the cached handler, or asks the factory and calls load once before caching. When the
	 * factory has no handler, nothing is cached, so each later call asks again.
	 */
	protected IFileFormat getFileFormat() {
		if (file == null) {
			IFileFormat fileFormat = FileFormatFactory.getInstance().getMediaForFile(filename);
			if (fileFormat == null) {
				return null;
			}
			fileFormat.load();
			file = fileFormat;
		}
		return file;
	}
	
	public LocalFile(String filename) {
		this.filename = filename;
	}
	
	public void generateThumbnail() {

	}

	public String getAbsolutePath() {
		return filename;
	}

	public byte[] getCompressedThumbnail() {
		return null;
	}

	public String getExtension() {
		return null;
	}

	public byte[] getFile() {
		return null;
	}

	/**
	 * Opens a new stream on each call, which the caller must close; if the file is missing, the
	 * error is logged and null is returned.
	 */
	private InputStream getFileData() {
		try {
			File file = new File(filename);
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			logger.error(e);
		}
		return null;
	}

	private long getFileDataLength() {
		File file = new File(filename);
		return file.length();
	}

	public Image getThumbnail() {
		return null;
	}

	public InputStream getThumbnailData() {
		return null;
	}

	public long getThumbnailDataLength() {
		return 0;
	}

	public int getThumbnailHeight() {
		return 0;
	}

	public int getThumbnailWidth() {
		return 0;
	}

	public int getViewCount() {
		return 0;
	}

	public void increaseViewCount() {
	}

	public boolean isError() {
		return false;
	}

	public void moveTo(String newPath) throws Exception {

	}

	public void refresh() {
		refreshMetadata();
	}

	public void refreshMetadata() {
		// Clearing the cache first makes getFileFormat build and load a fresh handler, so changes
		// made on disk since the last read are seen.
		file = null;
		file = getFileFormat();
		if (file == null) {
			return;
		}
		// The first failure is logged and stops the remaining copies. Fields copied before it keep
		// their new values.
		try {
			refreshMetaData(43);
			refreshMetaData(42);
			refreshMetaData(40);
			refreshMetaData(41);
			refreshMetaDataDate(1);
			refreshMetaDataInt(5);
			refreshMetaDataInt(4);
			refreshMetaDataInt(50);
			refreshMetaDataInt(51);
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * A null value from the handler leaves the stored field unchanged rather than clearing it.
	 */
	private void refreshMetaData(int metaId) {
		String hit = file.getMetaAsString(metaId);
		if (hit != null) {
			setMeta(metaId, hit);
		}
	}

	/**
	 * Unlike the string and date copies, the int value is always stored, and an exception thrown
	 * here ends the sequence in refreshMetadata.
	 */
	private void refreshMetaDataInt(int metaId) throws Exception {
		setMeta(metaId, file.getMetaAsInt(metaId));
	}

	private void refreshMetaDataDate(int metaId) {
		Date date = file.getMetaAsDate(metaId);
		if (date != null) {
			setMeta(metaId, date);
		}
	}

	public void rotate(int angle) {
	}

	/**
	 * Writes back only the four string fields and the date. The int fields read by refreshMetadata
	 * are never saved, and nothing is without a file format for this file name.
	 */
	public void saveMetadata() {
		file = getFileFormat();
		if (file == null) {
			return;
		}
		saveMetadata(42);
		saveMetadata(43);
		saveMetadata(40);
		saveMetadata(41);
		saveMetadataAsDate(1);
		file.save();
	}

	private void saveMetadata(int meta) {
		IFileFormat fileFormat = getFileFormat();
		fileFormat.setMeta(meta, getMetaAsString(meta));
	}

	private void saveMetadataAsDate(int meta) {
		IFileFormat fileFormat = getFileFormat();
		fileFormat.setMeta(meta, getMetaAsDate(meta));
	}

	public void setLastView(Date date) {
	}

	public void update() {
		saveMetadata();
	}

	public Image getImage(int pos) {
		return null;
	}

	public InputStream getImageData(int pos) {
		switch (pos) {
		case 4:
			return getFileData();
		default:
			return null;
		}
	}

	public long getImageDataLength(int pos) {
		switch (pos) {
		case 4:
			return getFileDataLength();
		default:
			return 0;
		}
	}

	public String getId() {
		return null;
	}

	@Override
	public String getMetaAsString(int meta) {
		// Meta id 254 is answered from the path itself, e.g. "/photos/a.jpg" gives "a.jpg",
		// without loading the file format.
		if (meta == 254) {
			return new File(filename).getName();
		} else {
			return super.getMetaAsString(meta);
		}
	}

	public void refreshImage(int pos) {
	}

}
