/*
 * Presents several libraries as one read-only library. Queries, counts, distinct metadata and
 * refreshes are forwarded to each member in list order and the results combined. Media ids are
 * made unique by prefixing the member's id and a dash, which getMedia strips to route a key back.
 * The multi library listens to every member set through setLibraries and re-fires content and
 * state events to its own listeners, while adding, deleting and saving media do nothing.
 */
package org.midatra.libraries.impl.multi;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.ILibraryContentListener;
import org.midatra.libraries.ILibraryStateListener;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.libraries.common.AbstractLibrary;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.tree.ITreeItem;

public class MultiLibrary extends AbstractLibrary implements
		ILibraryContentListener, ILibraryStateListener {

	List<ILibrary> libraries = new ArrayList<ILibrary>();

	public MultiLibrary() {
		super();
	}

	public MultiLibrary(ITreeItem parent) {
		super(parent);
	}

	public List<IMedia> addMedia(List<IMedia> media, IProgressMonitor monitor)
			throws Exception {
		return null;
	}

	public IMedia addMedia(IMedia media, IProgressMonitor monitor) throws Exception {
		return null;
	}

	/**
	 * Sums the members' counts; with no members the result is 0.
	 */
	public int countMedia(IQuery query, List<IACLItem> acl) {
		int result = 0;
		for (ILibrary library : libraries) {
			result += library.countMedia(query, acl);
		}
		return result;
	}

	public void deleteMedia(List<String> ids, IProgressMonitor monitor)
			throws Exception {

	}

	public void deleteMedia(IMedia media, IProgressMonitor monitor) throws Exception {

	}

	public long getLastRefresh() {
		return 0;
	}

	public boolean isAvailable() {
		return true;
	}

	public boolean isLocal() {
		return false;
	}

	public String getUserName() {
		return null;
	}

	public void refresh(IProgressMonitor monitor) {
		for (ILibrary library : libraries) {
			library.refresh(monitor);
		}
	}

	public void saveMedia(List<IMedia> media, IProgressMonitor monitor)
			throws Exception {

	}

	@Override
	public List<Object> getDistinctMeta(IQuery query, int meta,
			List<IACLItem> acls, boolean distinct) {
		// Merges the members' lists, keeping first-seen order and dropping values equal to one
		// already collected; a member returning null is skipped.
		ArrayList ret = new ArrayList();
		for (ILibrary library : libraries) {
			List distinctMeta = library.getDistinctMeta(query, meta, acls, distinct);
			if (distinctMeta != null) {
				for (Object object : distinctMeta) {
					if (!ret.contains(object)) {
						ret.add(object);
					}
				}
			}
		}
		return ret;
	}

	public void saveMedia(IMedia media, IProgressMonitor monitor) throws Exception {

	}

	public List<String> selectMedia(IQuery query, List<IACLItem> accessRights,
			int sort, boolean descending) {
		List<String> result = new ArrayList<String>();
		for (ILibrary library : libraries) {
			List<String> list = library.selectMedia(query, accessRights, sort, descending);
			for (String id : list) {
				// A member with id "lib1" and media id "42" yields the key "lib1-42", the form
				// getMedia expects.
				result.add(library.getId() + "-" + id);
			}

		}
		return result;
	}

	public void startup() throws Exception {

	}

	public void shutdown() throws Exception {

	}

	/**
	 * Returns the held list itself; adding members to it directly skips the listener registration
	 * done by setLibraries.
	 */
	public List<ILibrary> getLibraries() {
		return libraries;
	}

	public void setLibraries(List<ILibrary> libraries) {
		// Listeners are moved from the old members to the new ones before the list is replaced, so
		// the old members stop sending events here. The given list is stored, not copied.
		for (ILibrary current : this.libraries) {
			current.removeLibraryContentUpdateListener(this);
			current.removeLibraryStateListener(this);
		}
		
		for (ILibrary current : libraries) {
			current.addLibraryContentUpdateListener(this);
			current.addLibraryStateListener(this);
		}
		
		this.libraries = libraries;
	}

	public boolean isReadOnly() {
		return true;
	}

	public IMedia getMedia(String mediaKey) {
		// keys are "<libraryId>-<mediaId>"
		for (ILibrary library : libraries) {
			// The first member in list order whose id plus a dash starts the key wins, and the
			// rest of the key after that prefix is passed on; a key matching no member gives null.
			if (mediaKey.startsWith(library.getId() + "-")) {
				return library.getMedia(mediaKey.substring(library.getId().length() + 1));
			}
		}
		return null;
	}

	public IMedia getMedia(int pos, IQuery query, List<IACLItem> accessRights,
			int sort, boolean descending) {
		return null;
	}

	public void delete() {
		
	}

	public void contentChanged(ILibrary library) {
		notifyLibraryContentUpdateListeners();
	}

	public void stateChanged(ILibrary library) {
		notifyLibraryStateListeners();
	}

}
