/*
 * Playlist stored as a list of media ids on top of a backing library. Reads are passed to the
 * backing library with the caller's query narrowed to these ids, while media from other libraries
 * are first imported into the backing library so their ids resolve there. Between startup and
 * shutdown it listens to the backing library and re-fires its content and state events to its own
 * listeners. It persists through a string memento that holds the Base64-encoded serialized id
 * list.
 */
package org.midatra.libraries.impl.playlist;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.SerializationUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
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
import org.midatra.libraries.query.InQuery;
import org.midatra.utils.MediaUtils;
import org.midatra.utils.QueryUtils;

public class PlaylistLibrary extends AbstractLibrary implements IPlayList, IPersistantLibrary, ILibraryContentListener, ILibraryStateListener {

	/**
	 * Ids in insertion order; addMedia checks contains first, so it adds no duplicates.
	 */
	ArrayList<String> items = new ArrayList<String>();

	private ILibrary library;

	public Image getImage() {
		return SharedUIImages.getInstance().playlist_16;
	}

	public ILibrary getLibrary() {
		return library;
	}

	public void setLibrary(ILibrary library) {
		this.library = library;
	}

	/**
	 * Notifications on the backing library are off during the loop so imports don't each fire, and
	 * the finally block restores them even if an import throws. One event is then sent for the
	 * whole batch. The returned list is the input list, not the imported copies.
	 */
	public List<IMedia> addMedia(List<IMedia> tracks, IProgressMonitor monitor) throws Exception {
		if (monitor != null) {
			monitor.beginTask("", tracks.size());
		}
		library.setContentNotification(false);
		try {
			for (IMedia track : tracks) {
				IMedia media=track;
				// Tracks from another library are copied into the backing library and the copy's
				// id is stored; a null result is skipped.
				if (!library.equals(media.getLibrary())) {
					SubProgressMonitor sub=null;
					// One unit of the outer monitor is given per imported track; tracks already in
					// the backing library consume none.
					if (monitor!=null) sub=new SubProgressMonitor(monitor, 1);
					media=MediaUtils.getFirstOrNull(library.addMedia(MediaUtils.createList(media),sub));
				}
				if (media != null && !items.contains(media.getId())) {
					items.add(media.getId());
				}
			}
		} finally {
			library.setContentNotification(true);
		}
		notifyLibraryContentUpdateListeners();
		if (monitor!=null) monitor.done();
		return tracks;
	}

	/**
	 * Unlike the list version this leaves notifications on, and it returns the imported copy,
	 * which may be null.
	 */
	public IMedia addMedia(IMedia track, IProgressMonitor monitor) throws Exception {
		IMedia media = track;
		if (!library.equals(media.getLibrary())) {
			media = MediaUtils.getFirstOrNull(library.addMedia(MediaUtils.createList(media), monitor));
		}
		if (media != null && !items.contains(media.getId())) {
			items.add(media.getId());
		}

		notifyLibraryContentUpdateListeners();
		return media;
	}

	public int countMedia(IQuery query, List<IACLItem> acl) {
		IQuery q=buildQuery(query);
		// An empty playlist counts 0 without asking the backing library.
		if (q==null)
			return 0;
		return library.countMedia(q, acl);
	}

	/**
	 * Returns null for an empty playlist so callers can short-circuit. Otherwise, for items [a, b]
	 * and query q, the result is q ANDed with an InQuery over a and b.
	 */
	private IQuery buildQuery(IQuery query) {
		if (items.size() == 0) {
			return null;
		}
		Iterator<String> it = items.iterator();
		InQuery inQuery = new InQuery(255, null);
		ArrayList<Object> list = new ArrayList<Object>();
		while (it.hasNext()) {
			list.add(it.next());
		}
		inQuery.setValues(list);
		return QueryUtils.andQueries(query, inQuery);
	}
	

	/**
	 * ArrayList.remove drops the first match and ignores absent ids; the media stays in the
	 * backing library.
	 */
	public void deleteMedia(List<String> ids, IProgressMonitor monitor) throws Exception {
		for (String id : ids) {
			items.remove(id);
		}
		notifyLibraryContentUpdateListeners();
	}

	public void deleteMedia(IMedia track, IProgressMonitor monitor) throws Exception {
		items.remove(track.getId());
		notifyLibraryContentUpdateListeners();
	}

	public long getLastRefresh() {
		return library.getLastRefresh();
	}

	public IMedia getMedia(int pos, IQuery query, List<IACLItem> acl, int sort, boolean descending) {
		IQuery q=buildQuery(query);
		if (q==null)
			return null;
		return library.getMedia(pos, q, acl, sort, descending);
	}

	public IMedia getMedia(String id) {
		return library.getMedia(id);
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
		return false;
	}

	public void refresh(IProgressMonitor monitor) {
		library.refresh(monitor);
	}

	public void saveMedia(List<IMedia> tracks, IProgressMonitor monitor) throws Exception {
		library.saveMedia(tracks, monitor);
	}

	public void saveMedia(IMedia track, IProgressMonitor monitor) throws Exception {
		library.saveMedia(MediaUtils.createList(track), monitor);
	}

	/**
	 * Runs the query on the whole backing library and keeps only member ids, so order follows the
	 * backing library's sort, not playlist order.
	 */
	public List<String> selectMedia(IQuery query, List<IACLItem> acl, int sort, boolean descending) {
		List<String> ret = library.selectMedia(query, acl, sort, descending);
		List<String> retPlay = new ArrayList<String>();
		for (String id : ret) {
			if (this.items.contains(id)) {
				retPlay.add(id);
			}
		}
		return retPlay;
	}

	public void shutdown() throws Exception {
		library.removeLibraryContentUpdateListener(this);
		library.removeLibraryStateListener(this);
	}

	/**
	 * Must be paired with shutdown, which removes the same two listeners.
	 */
	public void startup() throws Exception {
		library.addLibraryContentUpdateListener(this);
		library.addLibraryStateListener(this);
	}

	public void contentChanged(ILibrary library) {
		// Resets the inherited lastCount before re-firing the backing library's change.
		lastCount=-1;
		notifyLibraryContentUpdateListeners();
	}

	public void stateChanged(ILibrary library) {
		notifyLibraryStateListeners();
	}
	
	public List<Object> getDistinctMeta(IQuery query, int meta, List<IACLItem> acl, boolean distinct) {
		IQuery q=buildQuery(query);
		if (q==null)
			return new ArrayList<Object>();
		return library.getDistinctMeta(q, meta, acl, distinct);
	}

	@Override
	public void delete() {
	}

	/**
	 * Requires a backing library, since its id is stored under "library". The items list is
	 * serialized, then Base64-encoded in chunked form.
	 */
	public Map<String, String> saveMemento() {
		HashMap<String, String> memento=new HashMap<String, String>();
		byte[] data=SerializationUtils.serialize(items);
		memento.put("items", new String(Base64.encodeBase64(data, true)));
		memento.put("label", getLabel());
		memento.put("library", getLibrary().getId());
		memento.put("id", getId());
		return memento;
	}

	/**
	 * Label, library and id are each applied only if present; the library is looked up by id in
	 * the shared tree.
	 */
	public void loadMemento(Map<String, String> memento) {
		try {
			String label=memento.get("label");
			if (label!=null) {
				setLabel(label);
			}
			String lib=memento.get("library");
			if (lib!=null) {
				setLibrary((ILibrary)ShareMedia.getInstance().getLibraryTree().getTreeItem(lib, ILibrary.class));
			}
			String id=memento.get("id");
			if (id!=null) {
				treeId=id;
			}
			String itemsStr=memento.get("items");
			ByteArrayInputStream bis=new ByteArrayInputStream(Base64.decodeBase64(itemsStr.getBytes()));
			// Only ArrayList and String may be resolved; any other class raises
			// InvalidClassException, which is logged below and leaves items unchanged.
			ObjectInputStream in=new ObjectInputStream(bis) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name=desc.getName();
					if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in playlist items");
					}
					return super.resolveClass(desc);
				}
			};
			Object o=in.readObject();
			// A null object keeps the current items.
			if (o!=null)
				items=(ArrayList<String>)o;
		} catch (IOException e) {
			logger.error(e,e);
		} catch (ClassNotFoundException e) {
			logger.error(e,e);
		}
	}

	/**
	 * Writes the same inherited treeId that loadMemento fills from the "id" key.
	 */
	public void setId(String id) {
		treeId=id;
	}
}
