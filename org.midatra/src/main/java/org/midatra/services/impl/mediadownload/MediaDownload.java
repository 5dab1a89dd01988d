/*
 * Queues image loads keyed by media and definition and runs up to maxThreads worker threads. Each
 * worker pops an item, fetches its image, hands the image to every registered callback and then
 * releases it through ImageService. A request for an item that is already loading or waiting adds
 * its callback to that item and does not queue a duplicate. The wait list is a stack, so the
 * newest request loads first. All queue changes and the worker count go through methods
 * synchronized on the service instance, and the constructor publishes the instance that
 * getInstance returns.
 */
package org.midatra.services.impl.mediadownload;

import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.midatra.libraries.IMedia;
import org.midatra.services.IService;
import org.midatra.services.impl.imagemanager.ImageService;

public class MediaDownload implements IService {
    /**
     * Set by the constructor, so getInstance returns the most recently constructed service and
     * null before one exists.
     */
    static MediaDownload instance = null;
    static Logger logger = Logger.getLogger(MediaDownload.class);
    
    public MediaDownload() {
        instance = this;        
    }

    private static final String THREAD_NAME = "Media Download";

    /**
     * Read only in load, so a changed value affects workers started by later requests. Workers
     * already running are not stopped.
     */
    int maxThreads = 3;

    /**
     * Count of running workers. It rises in load before a thread starts and falls in startLoading
     * when that worker finds nothing to do, both under the instance lock.
     */
    int nbThread = 0;
    
    /**
     * Pending items, popped from the end. Both push and the retry's add append to the end, so the
     * item added last is loaded next.
     */
    Stack<LoadItem> waitList = new Stack<LoadItem>();

    /**
     * Items a worker has taken and not finished. A load for one of these only attaches its
     * callback.
     */
    Vector<LoadItem> loading = new Vector<LoadItem>();

    /**
     * Moves the top waiting item into loading under the lock, so two workers never take the same
     * item. Returns null when nothing waits, which ends the calling worker: it is no longer counted
     * from then on, under the same lock as the requests that start workers.
     */
    protected synchronized LoadItem startLoading() {
        LoadItem item = null;
        if (waitList.size() > 0) {
            item = waitList.pop();
            if (item != null)
                loading.add(item);
        }
        if (item == null)
            nbThread--;
        return item;
    }

    /**
     * Matches by media and definition and does nothing when no item matches.
     */
    protected synchronized void loadingDone(LoadItem item) {
        loading.remove(item);
    }

    /**
     * The item keeps its callbacks and goes back on top of the stack, so the next free worker
     * tries it again at once.
     */
    protected synchronized void retry(LoadItem item) {
        item.setFailures(item.getFailures() + 1);
        loading.remove(item);
        waitList.add(item);
    }

    /**
     * Builds a probe item to look up by media and definition. Only the wait list is searched, so a
     * load already in progress still reaches all of its callbacks.
     */
    public synchronized void cancel(IMedia media, int definition, ILoadCallBack callBack) {
        LoadItem item = new LoadItem();
        item.setMedia(media);
        item.setDefinition(definition);
        LoadItem loadItem = null;

        if ((loadItem = getLoadItem(waitList, item)) != null) {
            removeCallBack(loadItem, callBack);
        }
    }

    public synchronized void load(IMedia media, int definition, ILoadCallBack callBack) {
        LoadItem item = new LoadItem();
        item.setMedia(media);
        item.setDefinition(definition);
        if (logger.isDebugEnabled())
            logger.debug("Media " + media + " def " + definition);
        LoadItem loadItem = null;

        if ((loadItem = getLoadItem(loading, item)) != null) {
            addCallBack(loadItem, callBack);
            if (logger.isDebugEnabled())
                logger.debug("Media is loading, adding callback");
        } else if ((loadItem = getLoadItem(waitList, item)) != null) {
            // Removing and pushing the item moves it to the top: with C on top of [A, B, C], a new
            // request for B gives [A, C, B], and B is loaded next.
            addCallBack(loadItem, callBack);
            waitList.remove(loadItem);
            waitList.push(loadItem);
            if (logger.isDebugEnabled())
                logger.debug("Media is waiting, adding callback and queue on top");
        } else {
            // prevent null callback
            item.addCallback(callBack);
            waitList.push(item);
            if (logger.isDebugEnabled())
                logger.debug("Media not queued, adding to queue");
        }
        // A new worker starts on each request while fewer than maxThreads run. With a maximum of 3
        // and two workers running, a request starts a third.
        if (nbThread < maxThreads) {
            if (logger.isDebugEnabled())
                logger.debug("Starting Thread");
            nbThread++;
            new LoadThread().start();
        }
    }

    /**
     * No duplicate check is made, so a callback registered twice receives mediaLoaded twice.
     */
    private void addCallBack(LoadItem item, ILoadCallBack callBack) {
	item.addCallback(callBack);	
    }

    /**
     * Removes every callback whose requester id equals that of the given one. It loops over the
     * copy from getCallbacks, so removing inside the loop is allowed.
     */
    private void removeCallBack(LoadItem item, ILoadCallBack callBack) {
        for (ILoadCallBack back : item.getCallbacks()) {
            if (back.getRequesterId().equals(callBack.getRequesterId()))
                item.removeCallback(back);                            
	}
	// getCallbacks never returns null, so the size test decides.
	if (item.getCallbacks() == null || item.getCallbacks().size() == 0) {
            loadingDone(item);
            logger.info(" Cancel : " + item.getMedia().getMetaAsString(254));
	}
    }

    /**
     * Returns the stored instance, not the probe, so callers change the item that workers will
     * see. The monitor is reentrant, so calls from the synchronized methods do not block.
     */
    private synchronized LoadItem getLoadItem(Vector<LoadItem> vector, LoadItem item) {
        int index = -1;
        if ((index = vector.indexOf(item)) != -1) {
            return vector.get(index);
        }
        return null;
    }

    /**
     * Worker that drains the wait list and ends when startLoading finds it empty.
     */
    public class LoadThread extends Thread {
        public LoadThread() {
            super();
            this.setName(MediaDownload.THREAD_NAME);
        }

        public void run() {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            LoadItem item = null;
            // A null result has already taken this worker out of nbThread, so no further
            // bookkeeping is needed before it exits.
            while ((item = startLoading()) != null) {
                if (logger.isDebugEnabled())
                    logger.debug("Loading item " + item);
                Image image = null;
                // An exception from getImage is logged and leaves image null, so it follows the
                // same failure path as a missing image.
                try {
                    image = item.getMedia().getImage(item.getDefinition());
                } catch (Exception x) {
                    logger.error(x, x);
                }

                if (image == null) {
                    if (logger.isInfoEnabled())
                        logger.info("Download failed. Item : " + item.getMedia().getId() + " Failures: " + item.getFailures());
                    // Retried while failures is below 3: attempts fail with counts 0, 1, 2 and 3,
                    // so an item gets at most four attempts, then a new request loads it again.
                    if (item.getFailures() < 3)
                        retry(item);
                    else
                        loadingDone(item);
                } else {
                    // out of loading before the callbacks are read, so a request that comes now
                    // loads the media again instead of joining a delivered item
                    loadingDone(item);
                    if (logger.isInfoEnabled())
                        logger.info("Image loaded " + item.getMedia().getMetaAsString(254) + " Callbacks: " + item.getCallbacks().size());
                    // The copy taken here is not affected by callbacks removed during delivery.
                    for (ILoadCallBack callback : item.getCallbacks()) {
                        try {
                            if (logger.isInfoEnabled())
                                logger.info("Callback: " + callback + " media: " + item.getMedia().getMetaAsString(254));
                            callback.mediaLoaded(item.getMedia(), item.getDefinition(), image);
                        } catch (RuntimeException x) {
                            logger.error(x, x);
                        }

                    }
                    // release the image once all callbacks are done
                    ImageService.getInstance().release(image);
                }
            }
            if (logger.isDebugEnabled())
                logger.debug("Thread is stopping");
        }

    }

	/**
	 * No setup is needed: workers are started only by load.
	 */
	public void init() throws Exception {		
	}

	public void shutdown() throws Exception {
	}

	public static MediaDownload getInstance() {
		return instance;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	/**
	 * This is not synchronized with load and only affects the check on later requests.
	 */
	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}
	
	
}
