/*
 * Holds per-workbench-page browsing state: thumbnail size, grouping, sort, chosen libraries and
 * media, plus the query each provider publishes. Each setter stores the page's value and notifies
 * listeners: size listeners for thumbnail changes, context listeners for grouping, sort, library
 * and query changes. Getters fall back to defaults, or null, when a page has no value. init loads
 * the defaults from UserSettings, and shutdown saves the last value set on any page so the next
 * session starts from it.
 */
package org.midatra.services.impl.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.ui.IWorkbenchPage;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.query.NullQuery;
import org.midatra.services.IService;
import org.midatra.settings.UserSettings;
import org.midatra.utils.QueryUtils;

public class ContextService implements IService {

	private static Logger logger = Logger.getLogger(ContextService.class);

	private static final String PROPERTIES_CONTEXT_SORT = "context.sort";
	private static final String PROPERTIES_CONTEXT_GROUP = "context.group";
	private static final String PROPERTIES_CONTEXT_THUMBNAIL_SIZE = "context.thumbnail.size";

	private static ContextService instance;

	private static final NullQuery nullQuery = new NullQuery();

	// default values
	private static int defaultThumbnailSize = 64;
	private static int defaultSort = -1;
	private static String defaultGroup = null;
	
	// last values used
	private static int lastThumbnailSize = ContextService.defaultThumbnailSize;
	/**
	 * Together with lastThumbnailSize above and lastGroup below, this holds the most recent value
	 * set on any page; shutdown saves these three as the next session's defaults.
	 */
	private static int lastSort = ContextService.defaultSort;
	private static String lastGroup = ContextService.defaultGroup;
	
	/**
	 * A page with no entry in these maps reads the defaults, or null for libraries and media.
	 */
	private HashMap<IWorkbenchPage, String> grouping = new HashMap<IWorkbenchPage, String>();
	private HashMap<IWorkbenchPage, Integer> sort = new HashMap<IWorkbenchPage, Integer>();
	private HashMap<IWorkbenchPage, Integer> thumbnailSize = new HashMap<IWorkbenchPage, Integer>();
	private HashMap<IWorkbenchPage, List<ILibrary>> libraries = new HashMap<IWorkbenchPage, List<ILibrary>>();
	private HashMap<IWorkbenchPage, List<IMedia>> media = new HashMap<IWorkbenchPage, List<IMedia>>();
	/**
	 * Maps each provider to its query. A provider's page comes from its view site, so one page can
	 * combine the queries of several providers.
	 */
	HashMap<IQueryProvider, IQuery> queries = new HashMap<IQueryProvider, IQuery>();

	private ArrayList<IContextListener> contextListeners = new ArrayList<IContextListener>();
	private ArrayList<ISizeListener> sizeListeners = new ArrayList<ISizeListener>();

	public ContextService() {
		if (instance == null)
			instance = this;
	}

	public static ContextService getInstance() {
		if (instance == null)
			logger.error("Service not initialized");
		return instance;
	}

	/**
	 * Retourne la taille des vignettes utilisées dans le browser
	 */
	public int getThumbnailSize(IWorkbenchPage page) {
		if (!thumbnailSize.containsKey(page)) {
			return defaultThumbnailSize;
		}
		return thumbnailSize.get(page);
	}

	public void setThumbnailSize(IWorkbenchPage page, int size) {
		thumbnailSize.put(page, size);
		// The size is also recorded for shutdown to save; only size listeners are told, not
		// context listeners.
		lastThumbnailSize=size;
		notifySizeListeners(page);
	}

	public String getGrouping(IWorkbenchPage page) {
		if (!grouping.containsKey(page)) {
			return defaultGroup;
		}
		return grouping.get(page);
	}

	public void setGrouping(IWorkbenchPage page, String grouping) {
		this.grouping.put(page, grouping);
		lastGroup=grouping;
		notifyContextListeners(page);
	}

	public int getSort(IWorkbenchPage page) {
		if (!sort.containsKey(page)) {
			return defaultSort;
		}
		return sort.get(page);
	}

	public void setSort(IWorkbenchPage page, Integer newSort) {
		sort.put(page, newSort);
		lastSort=newSort;
		notifyContextListeners(page);
	}

	public List<ILibrary> getLibraries(IWorkbenchPage page) {
		if (!libraries.containsKey(page)) {
			return null;
		}
		return libraries.get(page);
	}

	public List<IMedia> getMedia(IWorkbenchPage page) {
		if (!media.containsKey(page)) {
			return null;
		}
		return media.get(page);
	}

	public IQuery getQuery(IWorkbenchPage page) {
		return getQuery(page, null);
	}

	/**
	 * ANDs the queries of every provider on this page except from, so a provider can fetch the
	 * filter set by the others. For example, with providers A and B on page P, getQuery(P, A) uses
	 * only B's query. With no match, the shared NullQuery is returned instead of null.
	 */
	public IQuery getQuery(IWorkbenchPage page, IQueryProvider from) {
		IQuery result = null;
		for (IQueryProvider queryProvider : queries.keySet()) {
			if (!queryProvider.equals(from)) {
				if (page.equals(queryProvider.getViewSite().getPage()))
					result = QueryUtils.andQueries(result, queries
							.get(queryProvider));
			}
		}
		if (result == null)
			result = nullQuery;
		return result;
	}

	public void setLibraries(IWorkbenchPage page, List<ILibrary> libraries) {
		// Passing null removes the page's entry so that getLibraries returns null again; listeners
		// are notified in both cases.
		if (libraries == null)
			this.libraries.remove(page);
		else
			this.libraries.put(page, libraries);
		notifyContextListeners(page);
	}

	public void setQuery(IQueryProvider from, IQuery query) {
		IQuery oldQuery = null;
		if (queries.containsKey(from))
			oldQuery = queries.get(from);
		// A null query or a NullQuery clears the provider's entry and notifies only if a query was
		// set before. Storing a query notifies only when it differs from the old one by equals.
		if (query == null || query instanceof NullQuery) {
			queries.remove(from);
			if (oldQuery != null)
				notifyContextListeners(from.getViewSite().getPage());
		} else {
			queries.put(from, query);
			if (!query.equals(oldQuery)) {
				notifyContextListeners(from.getViewSite().getPage());
			}
		}
	}

	public void addContextListener(IContextListener listener) {
		contextListeners.add(listener);
	}

	public void removeContextListener(IContextListener listener) {
		contextListeners.remove(listener);
	}

	private void notifyContextListeners(IWorkbenchPage concernedPage) {
		// Listeners are called in the order they were registered, on the thread that made the
		// change.
		for (IContextListener listener : contextListeners)
			listener.contextChanged(concernedPage);
	}

	public void addSizeListener(ISizeListener listener) {
		sizeListeners.add(listener);
	}

	public void removeSizeListener(ISizeListener listener) {
		sizeListeners.remove(listener);
	}

	private void notifySizeListeners(IWorkbenchPage concernedPage) {
		for (ISizeListener listener : sizeListeners)
			listener.sizeChanged(concernedPage);
	}

	@Override
	public void init() throws Exception {
		defaultSort = UserSettings.getInstance().getInt(PROPERTIES_CONTEXT_SORT);
		lastSort=defaultSort;
		// An empty group setting becomes null, the same as an unset default.
		defaultGroup = StringUtils.defaultIfEmpty(UserSettings.getInstance().getProperty(PROPERTIES_CONTEXT_GROUP),null);
		lastGroup = defaultGroup;
		int sz=UserSettings.getInstance().getInt(PROPERTIES_CONTEXT_THUMBNAIL_SIZE);
		// A zero or negative setting keeps the previous default of 64.
		if (sz>0)
			defaultThumbnailSize=sz;
		lastThumbnailSize = defaultThumbnailSize;
	}

	@Override
	public void shutdown() throws Exception {
		UserSettings.getInstance().setProperty(PROPERTIES_CONTEXT_SORT, String.valueOf(lastSort));
		// A null group is saved as an empty string, which init turns back into null.
		UserSettings.getInstance().setProperty(PROPERTIES_CONTEXT_GROUP, StringUtils.trimToEmpty(lastGroup));
		UserSettings.getInstance().setProperty(PROPERTIES_CONTEXT_THUMBNAIL_SIZE, String.valueOf(lastThumbnailSize));
	}
}
