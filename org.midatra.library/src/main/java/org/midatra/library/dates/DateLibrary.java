/*
 * Wraps another library and exposes one child library in the shared library tree for each distinct
 * Integer value of meta 2 found in it. startup subscribes to the wrapped library's content and
 * state events and then calls refresh, which removes the current child libraries from the tree and
 * builds new ones. shutdown drops both subscriptions. Queries on this object itself return null or
 * zero, so its media are reached through the children. The wrapped library must be set, directly
 * or through loadMemento, before startup, since refresh and the delegating methods dereference it.
 */
package org.midatra.library.dates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.midatra.libraries.impl.playlist.ExtractLibrary;
import org.midatra.libraries.impl.playlist.IPlayList;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.query.NullQuery;
import org.midatra.libraries.tree.ITreeItem;

/**
 * Library wrapper that creates one child library for each distinct date value
 * of the wrapped library.
 *
 */
public class DateLibrary extends AbstractLibrary implements IPlayList,IPersistantLibrary, ILibraryContentListener,ILibraryStateListener {

	
    /**
     * Wrapped library whose distinct values produce the children; a null value makes startup,
     * refresh and the delegating getters throw NullPointerException.
     */
    private ILibrary library;	/* the library */

    public Image getImage() {
    	return SharedUIImages.getInstance().playlist_dyn_16;
    }
    
	public ILibrary getLibrary() {
		return library;
	}

	public void setLibrary(ILibrary library) {
		this.library = library;
	}

	@Override
	public List<IMedia> addMedia(List<IMedia> medias,
			IProgressMonitor progressMonitor) throws Exception {
		// do nothing - can not add media
		return null;
	}

	@Override
	public IMedia addMedia(IMedia media, IProgressMonitor progressMonitor)
			throws Exception {
		// do nothing - can not add media
		return null;
	}

	/**
	 * Always zero, whatever the query or ACL, because the media are listed under the child
	 * libraries.
	 */
	@Override
	public int countMedia(IQuery query, List<IACLItem> acl) 
	{
		return 0;
	}

	@Override
	public void deleteMedia(List<String> mediaIds,
			IProgressMonitor progressMonitor) throws Exception {
		// do nothing - can not delete media from playlist
	}

	@Override
	public void deleteMedia(IMedia media, IProgressMonitor progressMonitor)
			throws Exception {
		// do nothing - can not delete media from playlist
	}

	@Override
	public long getLastRefresh() 
	{
		return library.getLastRefresh();
	}

	@Override
	public IMedia getMedia(int pos, IQuery query,
			List<IACLItem> acl, int metaID, boolean descending) {
		return null;
	}

	@Override
	public IMedia getMedia(String mediaId) {
		return null;
	}

	@Override
	public long getTotalSpace() 
	{
		return 0;
	}

	@Override
	public long getUsedSpace() 
	{
		return 0;
	}

	@Override
	public String getUserName() 
	{
		return library.getUserName();
	}

	@Override
	public boolean isAvailable() 
	{
		return library.isAvailable();
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void refresh(IProgressMonitor progressMonitor) 
	{
		logger.error("refresh");
		
		// Removes the children of the previous refresh from the shared tree first, so that each
		// startup or refresh does not stack a second set of children.
		for (ITreeItem item : getChildren()){
			if(item instanceof ILibrary)
			{
				ShareMedia.getInstance().getLibraryTree().removeLibrary((ILibrary)item);
			}
		}
		
		// Runs over the whole wrapped library (NullQuery) with no ACL and distinct false.
		List<Object> list = library.getDistinctMeta(new NullQuery(), 2, null, false);
		
		for(Object item : list)
		{
			// Only Integer values become children; values of any other type and null entries are
			// skipped.
			if(item instanceof Integer)
			{
				// Example: distinct values 5 and 7 give two ExtractLibrary children labelled "5"
				// and "7", each over the wrapped library and filtered by EqualsQuery(2, value).
				ExtractLibrary child = new ExtractLibrary();
				child.setLibrary(library);
				child.setQuery(new EqualsQuery(2, (Integer)item));
				// The id is the current time in milliseconds plus the value, for example
				// "<millis>-5", so a child gets a different id on each refresh.
				child.setId(System.currentTimeMillis()+"-"+item);
				child.setLabel(item.toString());
				
				// A child whose startup throws is never added to the tree; the stack trace is
				// printed and the loop goes on with the next value.
				try {
					child.startup();
					ShareMedia.getInstance().getLibraryTree().addLibrary(this, child);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void saveMedia(List<IMedia> medias,
			IProgressMonitor progressMonitor) throws Exception {
		library.saveMedia(medias, progressMonitor);
	}

	@Override
	public void saveMedia(IMedia media, IProgressMonitor progressMonitor)
			throws Exception {
		library.saveMedia(media, progressMonitor);
	}

	@Override
	public List<String> selectMedia(IQuery query, List<IACLItem> acl, int metaID,
			boolean descending) 
	{
		return null;
	}

	@Override
	public void shutdown() throws Exception {
		// Removes only the two listeners added by startup; the children stay in the tree.
		library.removeLibraryContentUpdateListener(this);
		library.removeLibraryStateListener(this);
	}

	@Override
	public void startup() throws Exception {
		// Listeners are registered before refresh, so the children exist as soon as startup
		// returns.
		library.addLibraryContentUpdateListener(this);
		library.addLibraryStateListener(this);
		refresh(null);
	}

	@Override
	public void contentChanged(ILibrary library) {
		// Resets the inherited cached count and forwards the event; the children are not rebuilt
		// here, only by refresh.
		lastCount = -1;
		notifyLibraryContentUpdateListeners();
	}

	@Override
	public void stateChanged(ILibrary library) {
		notifyLibraryStateListeners();
	}
	
	@Override
	public List<Object> getDistinctMeta(IQuery query, int metaID,
			List<IACLItem> acl, boolean distinct) {
		return null;
	}

	@Override
	public Map<String, String> saveMemento() 
	{
		Map<String, String> memento = new HashMap<String, String>();
		memento.put("label", getLabel());
		// Stores the wrapped library's id, so a wrapped library must be set before saving.
		memento.put("library", getLibrary().getId());
		memento.put("id", getId());
		return memento;
	}

	@Override
	public void loadMemento(Map<String, String> memento) 
	{
		String label = memento.get("label");
		if(label != null)
			setLabel(label);
		
		// Resolves the wrapped library by looking up its id in the shared library tree; keys
		// missing from the memento leave the current values unchanged.
		String libID = memento.get("library");
		if(libID != null)
			setLibrary((ILibrary)ShareMedia.getInstance().getLibraryTree().getTreeItem(libID, ILibrary.class));
	
		String idValue = memento.get("id");
        if (idValue != null)
            setId(idValue);
	}

	@Override
	public void delete() {
		
	}

	public void setId(String id)
	{
		// Stores the id in the inherited treeId field.
		this.treeId = id;
	}
}
