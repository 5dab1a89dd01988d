/*
 * Wraps another library and limits every query to the ids of its newest media, covering the first
 * three distinct days met when its media are listed by meta 46 in descending order. getItems
 * builds that id list on first use, caches it in items, and turns it into an InQuery. countMedia,
 * positional getMedia, selectMedia and getDistinctMeta join this InQuery to the caller's query
 * before delegating. refresh and the content and state events that startup subscribes to clear the
 * cache, so the next query rebuilds it. Adding and deleting do nothing, while saving is passed to
 * the wrapped library.
 */
package org.midatra.library.recent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.midatra.libraries.impl.playlist.IPlayList;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.query.InQuery;
import org.midatra.utils.QueryUtils;

/**
 * Library wrapper that restricts the wrapped library to its most recently
 * imported media.
 *
 */
public class RecentLibrary extends AbstractLibrary implements IPlayList,IPersistantLibrary, ILibraryContentListener,ILibraryStateListener {

	
    private ILibrary library;	/* the library */
	/**
	 * Cached ids of the recent media; null means getItems rebuilds the list on its next call.
	 */
	private List<Object> items = null;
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

	@Override
	public int countMedia(IQuery query, List<IACLItem> acl) 
	{
		// If QueryUtils gives back no combined query, the count is zero and the wrapped library is
		// not asked.
		IQuery recentQuery = QueryUtils.andQueries(query,getItems());
		if (recentQuery == null)
			return 0;
		return library.countMedia(recentQuery, acl);
	}

	/**
	 * Builds the id list once per cache reset and returns a new InQuery over it each time.
	 * Example: days D1, D1, D2, D3, D4 raise numDays to 1, 1, 2, 3, 4; the loop stops after adding
	 * the D4 id, and the removal below leaves four ids. Media without a date are kept and never
	 * count as a new day.
	 */
	private IQuery getItems(){
		if(items == null){
			// All media ids of the wrapped library, the latest added first (meta 46 descending), with
			// no ACL.
			List<String> ids = library.selectMedia(null, null, 46, true);
			List<Object> results = new ArrayList<Object>();
			int numDays = 0;
			
			Calendar old = null;
			
			//limit to 3 days of the recent media: the loop ends on the first media of a fourth day,
			//which is taken out again
			for(int i = 0; i < ids.size() && numDays <= 3; i++){
				IMedia media = library.getMedia(ids.get(i));
				
				results.add(ids.get(i));
				
				Date date = media.getMetaAsDate(46);
				
				//only add date if not null
				if(date != null){
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					
					// A date counts as a new day when its day of year differs from the day that
					// last raised the count, so the year is ignored.
					if(old == null || (!checkDate(cal, old, Calendar.DAY_OF_YEAR))){
						numDays++;
						old = cal;
					}
				}
			}
			// The loop only exits with numDays above 3 after it has added the first id of a fourth
			// day, so removing the last entry drops exactly that id.
			if(numDays > 3)
				results.remove(results.size() - 1);
			
			items = results;
		}
		
		//filter to only return items from items list
		InQuery inQuery = new InQuery(255, null);
		inQuery.setValues(items);
        
		return inQuery;
	}
	
	/**
	 * True when both calendars hold the same value for the given field.
	 */
	private boolean checkDate(Calendar a, Calendar b, int field){
		if(a.get(field) == b.get(field))
			return true;
		
		return false;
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
		IQuery recentQuery = QueryUtils.andQueries(query,getItems());
		return library.getMedia(pos, recentQuery, acl, metaID, descending);
	}

	@Override
	public IMedia getMedia(String mediaId) {
		// The lookup by id is not filtered, so any media of the wrapped library can be fetched
		// here.
		return library.getMedia(mediaId);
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
		return library.isLocal();
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void refresh(IProgressMonitor progressMonitor) 
	{
		// Clearing the cache first makes the next query rebuild the recent list from the refreshed
		// library.
		items = null;
		library.refresh(progressMonitor);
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
		IQuery recentQuery = QueryUtils.andQueries(query,getItems());
		return library.selectMedia(recentQuery, acl, metaID, descending);
	}

	@Override
	public void shutdown() throws Exception {
		library.removeLibraryContentUpdateListener(this);
		library.removeLibraryStateListener(this);
	}

	@Override
	public void startup() throws Exception {
		// The recent list is not built here; the first query builds it.
		library.addLibraryContentUpdateListener(this);
		library.addLibraryStateListener(this);
	}

	@Override
	public void contentChanged(ILibrary library) {
		// Clears the recent list and the inherited cached count, so both are computed again after
		// the wrapped content changes.
		this.items = null;
		lastCount = -1;
		notifyLibraryContentUpdateListeners();
	}

	@Override
	public void stateChanged(ILibrary library) {
		this.items = null;
		notifyLibraryStateListeners();
	}
	
	@Override
	public List<Object> getDistinctMeta(IQuery query, int metaID,
			List<IACLItem> acl, boolean distinct) {
		
		IQuery recentQuery = QueryUtils.andQueries(query,getItems());
		// Gives an empty list instead of null when no combined query can be formed.
		if(recentQuery == null)
			return new ArrayList<Object>();
		return library.getDistinctMeta(recentQuery, metaID, acl, distinct);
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
		
		// The wrapped library is found by its id in the shared library tree; keys missing from the
		// memento leave the current values unchanged.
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
