/*
 * Keeps a disk cache of files keyed by library, media and tag, with each entry holding its md5,
 * path, byte length and last-use time. init reads the size limit and root directory from
 * UserSettings, starts CleanThread, reloads the entry map from cache.db, rebuilds the running byte
 * total and schedules a CleanCache sweep of empty folders. shutdown stops the thread's loop and
 * writes the map back to cache.db. Callers get a target path from createFileFor, write the file,
 * then register it with setFile. getFile returns the file only while its md5 still matches and it
 * exists on disk, and CleanThread evicts entries with the oldest lastUse once the total passes the
 * limit.
 */
package org.midatra.services.impl.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.SerializationUtils;
import org.apache.log4j.Logger;
import org.midatra.services.IService;
import org.midatra.settings.UserSettings;
import org.midatra.utils.SettingsUtils;

public class CacheService implements IService {
	private static final String PROPERTIES_CACHE_MAXSIZE = "cache.maxsize";
	private static final String PROPERTIES_CACHE_DIRECTORY = "cache.directory";
	private static Logger logger = Logger.getLogger(CacheService.class);
	/**
	 * Root of the cache tree: the cache.directory setting when present, otherwise a cache folder
	 * under SettingsUtils.getShareMediaHome().
	 */
	private String directory;
	/**
	 * Byte limit that CleanThread enforces: 20 MB unless cache.maxsize holds a positive number of
	 * megabytes.
	 */
	private long maxSize;
	private CleanThread cleanThread;
	/**
	 * Entries keyed by getKey(libraryId, mediaId, tag); init replaces the whole map with the one
	 * read from cache.db.
	 */
	HashMap<String, FileDetails> cache = new HashMap<String, FileDetails>();
	/**
	 * Sum of length over all entries in cache, in bytes. Every put, replace or remove must adjust
	 * it, because eviction relies on it. The entries and this sum are only touched under the
	 * service's lock, since the clean thread evicts while other threads read and store.
	 */
	long totalSize = 0;
	static int MEGABYTE=1024*1024;

	/**
	 * Set by the first constructor call and left unchanged by later ones; before any construction,
	 * getInstance logs an error and returns null.
	 */
	static CacheService instance=null;
	

	public CacheService() {
		if (instance==null)
			instance=this;
	}

	public synchronized static CacheService getInstance() {
		if (instance==null)
			logger.error("Service not initialized");
		return instance;
	}

	@Override
	public synchronized void init() throws Exception {
		maxSize=20*MEGABYTE;
		int wantedMaxSize=UserSettings.getInstance().getInt(PROPERTIES_CACHE_MAXSIZE);
		if (wantedMaxSize>0)
			maxSize=wantedMaxSize*(long)MEGABYTE;
		directory=SettingsUtils.getShareMediaHome()+File.separator+"cache";
		String wantedDirectory=UserSettings.getInstance().getProperty(PROPERTIES_CACHE_DIRECTORY);
		if (wantedDirectory!=null)
			directory=wantedDirectory;
		File directoryFile=new File(directory);
		if (!directoryFile.exists()) {
			directoryFile.mkdirs();
		}
		// The thread sleeps 5 seconds before its first check, and cleanCache needs the lock that
		// init holds. So eviction cannot start before the map and totalSize below are loaded.
		cleanThread=new CleanThread();
		cleanThread.start();
		File cacheDB=new File(directory+File.separator+"cache.db");
		if (cacheDB.exists()) {
			FileInputStream inputStream=new FileInputStream(cacheDB);
			try {
				cache=(HashMap<String, FileDetails>) SerializationUtils.deserialize(inputStream);
			} finally {
				inputStream.close();
			}
		}
		// cache.db does not store the running total, so it is recomputed here from each entry's
		// length.
		Collection<FileDetails> files=cache.values();
		if (files!=null) {
			for (FileDetails fileDetails:files)
				totalSize+=fileDetails.length;
		}
		cleanCacheDirectory();
	}

	@Override
	public synchronized void shutdown() throws Exception {
		// This only clears the loop flag; a sleeping thread finishes its sleep and may run one
		// more size check before it exits.
		cleanThread.setKeepRunning(false);
		File cacheDB=new File(directory+File.separator+"cache.db");
		FileOutputStream outputStream=new FileOutputStream(cacheDB);
		// The whole map, with every FileDetails, is written using Java serialization to the same
		// path that init reads.
		SerializationUtils.serialize(cache, outputStream);
		outputStream.close();		
	}
	
	/**
	 * Builds directory/libraryId/mediaId/tag/md5/fileName and creates the missing parent folders.
	 * No entry is added, so the caller must later pass the written file to setFile.
	 */
	public File createFileFor(String libraryId, String mediaId, String tag, String md5, String fileName) {
		String itemPath=directory+File.separator+libraryId+File.separator+mediaId+File.separator+tag+File.separator+md5;
		File itemDirectory=new File(itemPath);
		if (!itemDirectory.exists())
			itemDirectory.mkdirs();
		return new File(itemPath+File.separator+fileName);
		
	}

	/**
	 * Returns null when the key is unknown, the md5 differs from the stored one, or the file is
	 * gone from disk. A hit does not update lastUse.
	 */
	public synchronized File getFile(String libraryId, String mediaId, String tag, String md5) {
		String key=getKey(libraryId,mediaId,tag);
		if (cache.containsKey(key)) {
			FileDetails fileDetails = cache.get(key);
			if (md5.equals(fileDetails.md5)) {
				File file=new File(fileDetails.filePath);
				if (file.exists()){
					return file;
				}
			}
		}
		return null;
	}
	
	/**
	 * Removes the entry for the key whatever its stored md5, together with its file and any
	 * folders this empties; an unknown key does nothing.
	 */
	public synchronized void removeFile(String libraryId, String mediaId, String tag, String md5) {
		removeItem(getKey(libraryId,mediaId,tag));
	}

	/**
	 * The old length is subtracted from totalSize before the new file length is added. For
	 * example, replacing a 3 MB file with a 5 MB one raises totalSize by 2 MB, and a new key adds
	 * 5 MB.
	 */
	public synchronized void setFile(String libraryId, String mediaId, String tag, String md5, File file) {
		String key=getKey(libraryId,mediaId,tag);
		FileDetails fileDetails=null;
		if (cache.containsKey(key)) {
			fileDetails=cache.get(key);
			totalSize-=fileDetails.length;
			fileDetails.lastUse=System.currentTimeMillis();
			fileDetails.partial=false;
			// When the md5 is new, the previous file is deleted and the entry now points at the
			// new file. With the same md5, the stored path stays and only length, lastUse and
			// partial change.
			if (!md5.equals(fileDetails.md5)) {
				File oldFile=new File(fileDetails.getFilePath());
				oldFile.delete();
				fileDetails.setFilePath(file.getAbsolutePath());
				fileDetails.md5=md5;
			}
			fileDetails.length=file.length();
			cache.put(key, fileDetails);
			totalSize+=file.length();
		} else {
			fileDetails = new FileDetails();
			fileDetails.length=file.length();
			fileDetails.lastUse=System.currentTimeMillis();
			fileDetails.setFilePath(file.getAbsolutePath());
			fileDetails.itemId=mediaId;
			fileDetails.libId=libraryId;
			fileDetails.type=tag;
			fileDetails.md5=md5;
			fileDetails.partial=false;
			cache.put(key, fileDetails);
			totalSize+=file.length();
		}
	}

	/**
	 * Joins the three strings with no separator: library "L1", media "42" and tag "thumb" give
	 * "L142thumb".
	 */
	private String getKey(String libraryId,String mediaId, String tag) {
		return libraryId+mediaId+tag;
	}

	public class CleanThread extends Thread {
		
		/**
		 * volatile so that the loop on this thread sees the false value that shutdown writes from
		 * another thread.
		 */
		private volatile boolean keepRunning = true;
		

		public boolean isKeepRunning() {
			return keepRunning;
		}


		public void setKeepRunning(boolean keepRunning) {
			this.keepRunning = keepRunning;
		}


		/**
		 * 
		 * this thread will live in background and each 5 seconds check the max cache size and clean it if needed
		 */
		public void run() {
			while (keepRunning) {
				try {
					sleep(5000);
				} catch (InterruptedException e) {
				}
				logger.debug("Cache size : "+totalSize);
				if (totalSize>maxSize) {
					cleanCache();
				}
			}
		}
	}

	/**
	 * Each pass scans every entry for the smallest lastUse and removes it, repeating until
	 * totalSize is no longer above maxSize. With a 20 MB limit and entries A (15 MB, lastUse 100)
	 * and B (10 MB, lastUse 200), the total of 25 MB triggers one pass, A is removed, and 10 MB
	 * remains.
	 */
	private synchronized void cleanCache() {
		while (totalSize>maxSize) {
			FileDetails fileDetails=null;
			String keyToDelete=null;
			Iterator<String> keys=cache.keySet().iterator();
			while (keys.hasNext()) {
				FileDetails currentFileDetails=cache.get(keys.next());
				// The strict comparison keeps the first entry seen among equal lastUse values, so
				// HashMap iteration order decides ties.
				if ((fileDetails==null) || (fileDetails.lastUse>currentFileDetails.lastUse)) {
					fileDetails=currentFileDetails;
				}
			}
			if (fileDetails!=null) {
				// The key is rebuilt from the entry's own fields, which setFile copied from the
				// same arguments that formed its map key.
				removeItem(getKey(fileDetails.libId,fileDetails.itemId,fileDetails.type));
			}
		}
	}
	
	/**
	 * Not synchronized itself; removeFile and cleanCache call it while holding the service lock.
	 */
	private void removeItem(String key) {
		logger.debug("Deleting : "+key);
		FileDetails fileDetails=cache.get(key);
		if (fileDetails==null)
			return;
		File file=new File(fileDetails.filePath);
		file.delete();
		// File.delete removes a directory only when it is empty: the md5 directory createFileFor
		// made, then the tag directory. Directories left behind are swept by CleanCache at the next
		// init.
		File dirFile=new File(directory+File.separator+fileDetails.libId+File.separator+fileDetails.itemId+File.separator+fileDetails.type);
		new File(dirFile, fileDetails.md5).delete();
		dirFile.delete();
		cache.remove(key);
		totalSize-=fileDetails.length;
	}

	/**
	 * CleanCache is an Eclipse Job, so the folder sweep runs in the background after init returns.
	 */
	private void cleanCacheDirectory() {
		CleanCache cleanCache=new CleanCache(directory);
		cleanCache.schedule();
	}
}
