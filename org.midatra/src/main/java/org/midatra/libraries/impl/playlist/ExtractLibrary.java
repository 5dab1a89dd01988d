/*
 * Defines a playlist as a filtered view of another library: each query-based call combines the
 * caller's query with the stored query through QueryUtils.andQueries before delegating, and other
 * calls pass straight through. startup and shutdown attach and detach this view as a listener on
 * the underlying library, whose content and state events are re-fired. The view reports itself
 * read-only, though adding, deleting and saving still go to the underlying library. saveMemento
 * and loadMemento store and restore the label, library id, tree id and the query, serialized and
 * Base64 encoded.
 */
package org.midatra.libraries.impl.playlist;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.SerializationUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.midatra.core.ShareMedia;
import org.midatra.gui.images.SharedUIImages;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.ILibraryContentListener;
import org.midatra.libraries.ILibraryStateListener;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IPersistantLibrary;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.libraries.common.AbstractLibrary;
import org.midatra.libraries.query.IQuery;
import org.midatra.utils.MediaUtils;
import org.midatra.utils.QueryUtils;

public class ExtractLibrary extends AbstractLibrary implements IPlayList,
		IPersistantLibrary, ILibraryContentListener, ILibraryStateListener {

	private ILibrary library;
	private IQuery query;
	
	public List<Object> getDistinctMeta(IQuery query, int meta,
			List<IACLItem> acls, boolean distinct) {
		return library.getDistinctMeta(buildQuery(query), meta, acls, distinct);
	}


	public ILibrary getLibrary() {
		return library;
	}

	public void setLibrary(ILibrary library) {
		this.library = library;
	}

	public IQuery getQuery() {
		return query;
	}

	public void setQuery(IQuery query) {
		this.query = query;
	}
	/**
	 * Stored query first, caller's query second, joined with AND.
	 */
	private IQuery buildQuery(IQuery query) {
		return QueryUtils.andQueries(this.query, query);
	}

	public List<IMedia> addMedia(List<IMedia> media, IProgressMonitor monitor)
			throws Exception {
		return library.addMedia(media, monitor);
	}
	
	public IMedia addMedia(IMedia media, IProgressMonitor monitor)
			throws Exception {
		// Wraps the single media in a list for the underlying bulk add and returns the first
		// result through MediaUtils.getFirstOrNull.
		return MediaUtils.getFirstOrNull(library.addMedia(MediaUtils.createList(media), monitor));
	}


	public int countMedia(IQuery query, List<IACLItem> acl) {
		return library.countMedia(buildQuery(query), acl);
	}

	public void deleteMedia(List<String> ids, IProgressMonitor monitor)
			throws Exception {
		library.deleteMedia(ids, monitor);
	}

	public void deleteMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		library.deleteMedia(media, monitor);
	}

	public long getLastRefresh() {
		return 0;
	}

	public IMedia getMedia(int pos, IQuery query, List<IACLItem> accessRights,
			int sort, boolean descending) {
		return library.getMedia(pos, buildQuery(query), accessRights, sort, descending);
	}

	public IMedia getMedia(String key) {
		return library.getMedia(key);
	}

	public long getTotalSpace() {
		return 0;
	}

	public long getUsedSpace() {
		return 0;
	}

	public String getUserName() {
		return library.getUserName();
	}

	public boolean isAvailable() {
		return library.isAvailable();
	}

	public boolean isLocal() {
		return library.isLocal();
	}

	public boolean isReadOnly() {
		return true;
	}

	public void refresh(IProgressMonitor monitor) {
		library.refresh(monitor);
	}

	public void saveMedia(List<IMedia> media, IProgressMonitor monitor)
			throws Exception {
		library.saveMedia(media, monitor);

	}

	public void saveMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		library.saveMedia(MediaUtils.createList(media), monitor);
	}

	public List<String> selectMedia(IQuery query, List<IACLItem> accessRights,
			int sort, boolean descending) {
		return library.selectMedia(buildQuery(query), accessRights, sort, descending);
	}

	/**
	 * Must mirror startup; without it the underlying library keeps this view registered and goes
	 * on calling it.
	 */
	public void shutdown() throws Exception {
		library.removeLibraryContentUpdateListener(this);
		library.removeLibraryStateListener(this);
	}

	public void startup() throws Exception {
		library.addLibraryContentUpdateListener(this);
		library.addLibraryStateListener(this);
	}

	@Override
	public Image getImage() {
		return SharedUIImages.getInstance().playlist_dyn_16;
	}
	
	@Override
	public void delete() {
		
	}

	public void contentChanged(ILibrary library) {
		// Resets the inherited lastCount to -1 before listeners are told of the change.
		lastCount = -1;
		notifyLibraryContentUpdateListeners();
		
	}	
	
	public void stateChanged(ILibrary library) {
		notifyLibraryStateListeners();
		
	}

	public Map<String, String> saveMemento() {
		Map<String, String> map = new HashMap<String, String>();
		
		// The query goes through Java serialization and then Base64 with line chunking turned on.
		// loadMemento reverses both steps, so the query and every object it refers to must be
		// serializable.
		byte[] serialize = SerializationUtils.serialize(query);
		map.put("query", new String(Base64.encodeBase64(serialize, true)));
		map.put("label", getLabel());
		map.put("library", getLibrary().getId());
		map.put("id", this.getId());
		return map;
	}
	
	/**
	 * Only keys present in the map are applied; a missing label, library or id keeps the current
	 * value. The "query" entry is required and is read last; a read error is logged.
	 */
	public void loadMemento(Map<String, String> memento) {
		try {
			String label = memento.get("label");
			if (label != null) {
				setLabel(label);
			}
			String library = memento.get("library");
			if (library != null) {
				// The library is resolved by id from the shared library tree, so restoring depends
				// on that tree already holding it.
				setLibrary((ILibrary) ShareMedia.getInstance().getLibraryTree().getTreeItem(library, ILibrary.class));
			}
			String id = memento.get("id");
			if (id != null) {
				treeId = id;
			}
			String queryString = memento.get("query");
			ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decodeBase64(queryString.getBytes()));
			ObjectInputStream ois = new ObjectInputStream(bis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Each class named in the stream is checked before it is loaded. A name
					// failing isQueryClassName stops reading with InvalidClassException, which is
					// caught below as an IOException and logged.
					if (!isQueryClassName(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unsupported class in query");
					}
					return super.resolveClass(desc);
				}
			};
			Object query = ois.readObject();
			if (query != null) {
				this.query = (IQuery)query;
			}
		} catch (IOException e) {
			logger.error(e, e);
		} catch (ClassNotFoundException e) {
			logger.error(e, e);
		}
	}


	public void setId(String id) {
		treeId = id;		
	}

	/**
	 * Accepts a class name when it lies in the package of IQuery or starts with "java.". Array
	 * names are reduced to their element type first: "[[I" leaves "I", a one-letter primitive
	 * code, which is accepted. "[Ljava.lang.String;" leaves "java.lang.String", which is then
	 * checked as above, and any other array form is rejected.
	 */
	private static boolean isQueryClassName(String name) {
		String element = name;
		if (element.startsWith("[")) {
			element = element.substring(element.lastIndexOf('[') + 1);
			if (element.length() == 1) {
				return true;
			}
			if (!element.startsWith("L") || !element.endsWith(";")) {
				return false;
			}
			element = element.substring(1, element.length() - 1);
		}
		String queryName = IQuery.class.getName();
		// Keeps the trailing dot, so the prefix test matches classes in that package and its
		// subpackages, but not a sibling package whose name merely begins the same way.
		String queryPackage = queryName.substring(0, queryName.lastIndexOf('.') + 1);
		return element.startsWith(queryPackage) || element.startsWith("java.");
	}

}
