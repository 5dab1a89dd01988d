/*
 * Serializable record of one cache entry, held in CacheService's map and saved in cache.db. It
 * stores the key parts, md5, absolute file path, byte length and last-use time in epoch
 * milliseconds. The fields are package-visible, and CacheService reads and writes them directly.
 */
package org.midatra.services.impl.cache;

import java.io.Serializable;

public class FileDetails implements Serializable {
	/**
	 * Fixed so that a cache.db written earlier still deserializes after compatible edits; changing
	 * it makes init fail to load an existing cache.db.
	 */
	private static final long serialVersionUID = 6226773444280381239L;
	
	String libId;
	String itemId;
	String type;
	String md5;
	long lastUse;
	boolean partial;
	String filePath;
	long length;

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public long getLastUse() {
		return lastUse;
	}

	public void setLastUse(long lastUse) {
		this.lastUse = lastUse;
	}

	public String getLibId() {
		return libId;
	}

	public void setLibId(String libId) {
		this.libId = libId;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
}
