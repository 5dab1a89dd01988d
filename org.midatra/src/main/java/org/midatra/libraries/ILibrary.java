package org.midatra.libraries;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.tree.ITreeItem;

/**
 * A library of media, shown as a node of the library tree.
 */
public interface ILibrary extends ITreeItem, IAdaptable {

	/**
	 * Adds the media to the library and returns the stored copies.
	 */
	public List<IMedia> addMedia(List<IMedia> media, IProgressMonitor monitor) throws Exception;

	public IMedia addMedia(IMedia media, IProgressMonitor monitor) throws Exception;

	public void deleteMedia(List<String> ids, IProgressMonitor monitor) throws Exception;

	public void deleteMedia(IMedia media, IProgressMonitor monitor) throws Exception;

	public void saveMedia(List<IMedia> media, IProgressMonitor monitor) throws Exception;

	public void saveMedia(IMedia media, IProgressMonitor monitor) throws Exception;

	/**
	 * Counts the media matching the query; a null query or ACL list means no restriction.
	 */
	public int countMedia(IQuery query, List<IACLItem> acl);

	/**
	 * Returns the ids of the media matching the query, sorted by the given meta (-1: no sort).
	 */
	public List<String> selectMedia(IQuery query, List<IACLItem> acl, int sort, boolean descending);

	public IMedia getMedia(String id);

	/**
	 * Returns the media at the given position of the sorted selection, or null.
	 */
	public IMedia getMedia(int pos, IQuery query, List<IACLItem> acl, int sort, boolean descending);

	/**
	 * Returns the distinct values of a meta among the media matching the query; a missing value is
	 * a NullValue.
	 */
	public List<Object> getDistinctMeta(IQuery query, int meta, List<IACLItem> acl, boolean distinct);

	/**
	 * Time of the last refresh in milliseconds, 0 or less when never refreshed.
	 */
	public long getLastRefresh();

	public boolean isAvailable();

	public boolean isLocal();

	public boolean isReadOnly();

	public String getUserName();

	public void refresh(IProgressMonitor monitor);

	public void startup() throws Exception;

	public void shutdown() throws Exception;

	/**
	 * Removes the library's own storage.
	 */
	public void delete();

	/**
	 * Pauses (false) or resumes (true) the content notifications during bulk changes.
	 */
	public void setContentNotification(boolean notify);

	public void addLibraryContentUpdateListener(ILibraryContentListener listener);

	public void removeLibraryContentUpdateListener(ILibraryContentListener listener);

	public void addLibraryStateListener(ILibraryStateListener listener);

	public void removeLibraryStateListener(ILibraryStateListener listener);

	/**
	 * Counts all the media of the library; slow, called from a background thread.
	 */
	public int getCount();

	public boolean isCountCalculated();
}
