/*
 * Gives libraries a shared base for listener bookkeeping, a cached media count and adapter lookup,
 * and leaves the counting itself to the subclasses' countMedia. Content listeners are told through
 * notifyLibraryContentUpdateListeners, which also marks the cached count as stale. While
 * notification is switched off, a change is only remembered, and it is delivered once when
 * setContentNotification(true) is called. Both listener lists are copy-on-write, so a listener may
 * add or remove listeners during a notification without disturbing the loop.
 */
package org.midatra.libraries.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.ILibraryContentListener;
import org.midatra.libraries.ILibraryStateListener;
import org.midatra.libraries.tree.AbstractTreeItem;
import org.midatra.libraries.tree.ITreeItem;

/**
 * Base of the libraries: listeners, the content notification switch, the cached count and the
 * adapters.
 */
public abstract class AbstractLibrary extends AbstractTreeItem implements ILibrary {

	protected Logger logger = Logger.getLogger(getClass());

	/** the cached count, -1 when it must be counted again */
	protected int lastCount = -1;

	protected long lastRefresh = 0;

	private boolean contentNotification = true;

	private boolean contentChanged = false;

	private List<ILibraryContentListener> contentListeners = new CopyOnWriteArrayList<ILibraryContentListener>();

	private List<ILibraryStateListener> stateListeners = new CopyOnWriteArrayList<ILibraryStateListener>();

	public AbstractLibrary() {
		super();
	}

	public AbstractLibrary(ITreeItem parent) {
		super(parent);
	}

	public int getCount() {
		// Every call counts afresh through countMedia with no query and no ACL. The result is
		// kept, so isCountCalculated reports true until the next content notification resets it to
		// -1.
		lastCount = countMedia(null, null);
		return lastCount;
	}

	public boolean isCountCalculated() {
		return lastCount >= 0;
	}

	public long getTotalSpace() {
		return 0;
	}

	public long getUsedSpace() {
		return 0;
	}

	public long getLastRefresh() {
		return lastRefresh;
	}

	/**
	 * While the notification is off, content changes are kept and told once it is back on.
	 */
	public void setContentNotification(boolean notify) {
		contentNotification = notify;
		if (notify && contentChanged) {
			notifyLibraryContentUpdateListeners();
		}
	}

	public void notifyLibraryContentUpdateListeners() {
		// The reset comes before the early return, so a deferred change also marks the count as
		// stale.
		lastCount = -1;
		if (!contentNotification) {
			contentChanged = true;
			return;
		}
		contentChanged = false;
		for (ILibraryContentListener listener : contentListeners) {
			listener.contentChanged(this);
		}
	}

	protected void notifyLibraryStateListeners() {
		for (ILibraryStateListener listener : stateListeners) {
			listener.stateChanged(this);
		}
	}

	public void addLibraryContentUpdateListener(ILibraryContentListener listener) {
		// The contains check keeps each listener registered once; adding an equal listener again
		// has no effect.
		if (!contentListeners.contains(listener))
			contentListeners.add(listener);
	}

	public void removeLibraryContentUpdateListener(ILibraryContentListener listener) {
		contentListeners.remove(listener);
	}

	public void addLibraryStateListener(ILibraryStateListener listener) {
		if (!stateListeners.contains(listener))
			stateListeners.add(listener);
	}

	public void removeLibraryStateListener(ILibraryStateListener listener) {
		stateListeners.remove(listener);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class adapter) {
		// Returns the library itself when it already is of the requested type; only otherwise is
		// the platform adapter manager asked.
		if (adapter.isInstance(this))
			return this;
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
}
