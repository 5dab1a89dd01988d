package org.midatra.gui.dnd;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Simple media descriptor for EID agnostic description
 * 
 */
public class MediaDescriptor implements Serializable {

	/**
	 * The fixed id lets one instance read descriptors serialized by another through MediaTransfer;
	 * changing the fields without care breaks that.
	 */
	private static final long	serialVersionUID	= -7722679615978819421L;

	/** Library id */
	private String	libraryId;

	/** the media id */
	private String	mediaId;

	/**
	 * Static, so the logger is never part of the serialized descriptor.
	 */
	private static Logger	logger	= Logger.getLogger(MediaDescriptor.class);

	/**
	 * @return the libraryId
	 */
	public String getLibraryId() {
		return this.libraryId;
	}

	/**
	 * @param libraryId
	 *            the libraryId to set
	 */
	public void setLibraryId(String libraryId) {

		if (logger.isDebugEnabled())
			logger.debug("setLibraryId"+ libraryId );
		
		this.libraryId = libraryId;
	}

	/**
	 * @return the mediaId
	 */
	public String getMediaId() {
		return this.mediaId;
	}

	/**
	 * @param mediaId
	 *            the mediaId to set
	 */
	public void setMediaId(String mediaId) {

		if (logger.isDebugEnabled())
			logger.debug("setMediaId"+ mediaId );
		
		this.mediaId = mediaId;
	}
}
