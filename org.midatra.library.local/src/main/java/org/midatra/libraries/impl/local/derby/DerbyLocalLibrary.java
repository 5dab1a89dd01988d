/*
 * Imports media into a folder-backed library whose records are kept in an SQL table under the
 * Share Media home's "local" directory. addMedia runs importMedia for each source. importMedia
 * gets a file, fetching it through getImageData(4) into a temporary directory when the source has
 * no local file. It asks the organizer for a path inside the library directory, places the file
 * and its linked files according to the import mode, and stores a DerbyLocalMedia with the copied
 * metas, thumbnail and low definition. Settings, share level and ACL ids round-trip as strings
 * through saveMemento and loadMemento.
 */
package org.midatra.libraries.impl.local.derby;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.midatra.fileformats.FileFormatFactory;
import org.midatra.fileformats.IFileFormat;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IPersistantLibrary;
import org.midatra.libraries.IShareableLibrary;
import org.midatra.libraries.acl.ACLEntry;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.libraries.common.sql.AbstractSQLLibrary;
import org.midatra.libraries.impl.local.LocalFile;
import org.midatra.library.local.messages.Messages;
import org.midatra.organization.IOrganizer;
import org.midatra.organization.OrganizerFactory;
import org.midatra.settings.UserSettings;
import org.midatra.utils.SettingsUtils;

/**
 * A library of the files of a folder: imported files are moved, copied or linked to the place the
 * chosen organizer gives them, and kept with their metadata and images in a Derby table.
 */
public class DerbyLocalLibrary extends AbstractSQLLibrary implements IPersistantLibrary, IShareableLibrary {

	/**
	 * Import modes, stored as these ints in importMode and in the memento; importMedia uses MOVE
	 * for a fetched temporary file whatever importMode says.
	 */
	public static final int MOVE = 0;
	public static final int COPY = 1;
	public static final int LINK = 2;

	/** the metas an imported media keeps */
	private static final int[] IMPORTED_METAS = { 1, 4, 5, 40, 41, 42, 43, 47, 48, 50 };

	private String directory;

	/**
	 * COPY is the default, the same choice the wizard preselects.
	 */
	private int importMode = COPY;

	/**
	 * Share level; Protocol.sharedLibrary lets a parent's sharing cover its children only when
	 * getShare() returns 2.
	 */
	private int share = 0;

	/**
	 * After loadMemento the items are ACLEntry objects that hold only an id.
	 */
	private List<IACLItem> acl = new ArrayList<IACLItem>();

	public DerbyLocalLibrary() {
		super(SettingsUtils.getShareMediaHome() + File.separator + "local", null, DerbyLocalMedia.class);
	}

	public void setId(String id) {
		treeId = id;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public int getImportMode() {
		return importMode;
	}

	public void setImportMode(int importMode) {
		this.importMode = importMode;
	}

	public boolean isAvailable() {
		// Available only while a directory is set and it exists as a folder.
		return directory != null && new File(directory).isDirectory();
	}

	public boolean isLocal() {
		return true;
	}

	public boolean isReadOnly() {
		return false;
	}

	public String getUserName() {
		return System.getProperty("user.name");
	}

	public void refresh(IProgressMonitor monitor) {
		// Does not rescan the folder: it only stamps lastRefresh and tells listeners the content
		// changed.
		lastRefresh = System.currentTimeMillis();
		notifyLibraryContentUpdateListeners();
	}

	/**
	 * Places each file in the library folder, reads its metadata and stores it with its thumbnail
	 * and low definition.
	 */
	public List<IMedia> addMedia(List<IMedia> media, IProgressMonitor monitor) throws Exception {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		monitor.beginTask(Messages.importing_media, media.size());
		List<IMedia> added = new ArrayList<IMedia>();
		// Re-enabled in finally; an exception from one import ends the loop and propagates, while
		// files already imported stay in the table.
		setContentNotification(false);
		try {
			for (IMedia source : media) {
				monitor.subTask(source.getMetaAsString(254));
				IMedia copy = importMedia(source);
				// importMedia returns null for a source with no fetchable file or no readable
				// format, so the result can be shorter than the input.
				if (copy != null)
					added.add(copy);
				monitor.worked(1);
			}
		} finally {
			setContentNotification(true);
			monitor.done();
		}
		return added;
	}

	public IMedia addMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		List<IMedia> list = new ArrayList<IMedia>();
		list.add(media);
		List<IMedia> added = addMedia(list, monitor);
		// Null when the single media was skipped.
		return added.isEmpty() ? null : added.get(0);
	}

	private IMedia importMedia(IMedia source) throws Exception {
		File file = source.getAbsolutePath() == null ? null : new File(source.getAbsolutePath());
		int mode = importMode;
		// The source has no existing local file.
		if (file == null || !file.isFile()) {
			// a media of another library: its file is fetched, then moved in
			InputStream in = source.getImageData(4);
			if (in == null)
				return null;
			file = new File(Files.createTempDirectory("sharemedia").toFile(), source.getMetaAsString(254));
			Files.copy(in, file.toPath());
			in.close();
			// The temporary copy goes through the organizer, so it lands in the library folder
			// even in a LINK library.
			mode = MOVE;
		}
		IFileFormat format = FileFormatFactory.getInstance().getMediaForFile(file.getPath());
		if (format == null)
			return null;
		format.load();
		if (source instanceof LocalFile)
			((LocalFile) source).refreshMetadata();

		File destination = file;
		if (mode != LINK) {
			IOrganizer organizer = OrganizerFactory.getOrganizer();
			String path;
			// The organizer instance is shared, so setting the library path and asking for a path
			// happen in one block; another import cannot switch the path in between.
			synchronized (organizer) {
				organizer.setLibraryPath(directory);
				path = organizer.getPreferedPath(source);
			}
			// Only the folder of the organizer's path is used and the file keeps its name, e.g.
			// file /tmp/x/a.jpg with path /lib/trips/b.jpg gives /lib/trips/a.jpg.
			destination = new File(FilenameUtils.getFullPath(path), FilenameUtils.getName(file.getPath()));
			// When the file already sits at its destination, nothing is moved or copied.
			if (!destination.getCanonicalFile().equals(file.getCanonicalFile())) {
				destination = unique(destination);
				destination.getParentFile().mkdirs();
				place(file, destination, mode);
				List<String> linked = format.getLinkedFiles();
				if (linked != null) {
					for (String sidecar : linked) {
						// Each linked file goes next to the destination as a hidden file named
						// after the destination's base name, so a renamed a_1.jpg gets
						// .a_1.metadata.
						place(new File(sidecar), new File(destination.getParentFile(), "."
								+ FilenameUtils.getBaseName(destination.getName()) + ".metadata"), mode);
					}
				}
			}
		}

		DerbyLocalMedia media = new DerbyLocalMedia();
		media.setAbsolutePath(destination.getPath());
		// Only the listed metas are copied, and only String, Date or Integer values; values of any
		// other type are dropped.
		for (int meta : IMPORTED_METAS) {
			Object value = source.getMetaData(meta);
			if (value instanceof String)
				media.setMeta(meta, (String) value);
			else if (value instanceof Date)
				media.setMeta(meta, (Date) value);
			else if (value instanceof Integer)
				media.setMeta(meta, (Integer) value);
		}
		// Metas 254, 46 and 51 are overwritten with the destination's name, the current date and
		// the file's length.
		media.setMeta(254, destination.getName());
		media.setMeta(46, new Date());
		media.setMeta(51, (int) destination.length());
		// Meta 40 is filled only when the setting is exactly "true" and meta 40 is null or empty.
		if ("true".equals(UserSettings.getInstance().getProperty("library.autoSetAuthor"))
				&& (media.getMetaAsString(40) == null || media.getMetaAsString(40).length() == 0))
			media.setMeta(40, getUserName());
		// The record is stored before the thumbnail and low definition are made from the file at
		// the destination.
		saveMediaToDerby(media, true);
		media.refreshThumbnail();
		media.refreshLowImage();
		notifyLibraryContentUpdateListeners();
		return media;
	}

	/**
	 * The file, or the same name with _1, _2... when a file of that name is there already.
	 */
	private static File unique(File file) {
		// The suffix counts from the original name, not the last try: a.jpg taken gives a_1.jpg,
		// then a_2.jpg. A name without extension, readme, gives readme_1. with a trailing dot.
		File result = file;
		for (int i = 1; result.exists(); i++) {
			result = new File(file.getParentFile(), FilenameUtils.getBaseName(file.getName()) + "_" + i + "."
					+ FilenameUtils.getExtension(file.getName()));
		}
		return result;
	}

	private static void place(File from, File to, int mode) throws IOException {
		// Anything other than MOVE is copied; LINK never gets here because importMedia skips
		// placing in that mode.
		if (mode == MOVE)
			Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		else
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Saves the media in the library and their texts and date in their files.
	 */
	public void saveMedia(List<IMedia> media, IProgressMonitor monitor) throws Exception {
		// Metadata are written into each file before the table is saved.
		for (IMedia m : media)
			m.saveMetadata();
		super.saveMedia(media, monitor);
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public String getShareType() {
		return "local";
	}

	public List<IACLItem> getACL() {
		return acl;
	}

	public void setACL(List<IACLItem> acl) {
		this.acl = acl;
	}

	public Map<String, String> saveMemento() {
		Map<String, String> memento = new HashMap<String, String>();
		memento.put("id", getId());
		memento.put("label", getLabel());
		memento.put("directory", directory);
		memento.put("importMode", String.valueOf(importMode));
		memento.put("tableName", getTableName());
		memento.put("share", String.valueOf(share));
		StringBuilder ids = new StringBuilder();
		for (IACLItem item : acl)
			ids.append(ids.length() > 0 ? "," : "").append(item.getId());
		memento.put("acl", ids.toString());
		return memento;
	}

	public void loadMemento(Map<String, String> memento) {
		setId(memento.get("id"));
		setLabel(memento.get("label"));
		directory = memento.get("directory");
		// parseInt throws when importMode or share is missing or not a number.
		importMode = Integer.parseInt(memento.get("importMode"));
		setTableName(memento.get("tableName"));
		share = Integer.parseInt(memento.get("share"));
		// An empty string splits into one empty id, which the length check skips; items are
		// appended to the current list.
		for (String id : memento.get("acl").split(",")) {
			if (id.length() > 0) {
				ACLEntry item = new ACLEntry();
				item.setId(id);
				acl.add(item);
			}
		}
	}
}
