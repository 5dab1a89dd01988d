/*
 * Runs as a job that handles one remote media item, locked by a media rule on just that item so
 * conflicting media or library jobs wait. Run calls isImageDownloaded on the item, ignoring its
 * result, then reports the whole 100-unit task as worked. doWorked keeps currentWorked so that
 * cumulative fractions reach the monitor as increments.
 */
package org.midatra.jobs;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.midatra.jobrules.MediaSchedulingRule;
import org.midatra.libraries.IRemoteMedia;
import org.midatra.services.impl.messages.MessageService;

/**
 * Downloads one remote media item, under a media rule on that item.
 */
public class DownloadJob extends Job {

    private static Logger logger = Logger.getLogger(DownloadJob.class);

    IRemoteMedia remoteMedia = null;

    /**
     * Last amount reported, in units of the 100-unit task; doWorked subtracts it.
     */
    int currentWorked = 0;

    public DownloadJob(IRemoteMedia remoteMedia) {
        super(MessageService.job_download_media);

        this.remoteMedia = remoteMedia;

        Vector vector = new Vector<IRemoteMedia>();
        vector.add(remoteMedia);
        setRule(new MediaSchedulingRule(vector));
    }

    public IStatus run(IProgressMonitor monitor) {
        logger.debug("Downloading " + remoteMedia.getMetaAsString(254));
        monitor.beginTask(remoteMedia.getMetaAsString(254), 100);
        remoteMedia.isImageDownloaded(4);
        logger.debug("Download done");
        // A fraction of 1 becomes 100 units, so from currentWorked 0 this passes 100.
        doWorked(monitor, 1);
        monitor.done();

        return Status.OK_STATUS;
    }

    /**
     * Progress monitors take increments, so only the difference from the last reported amount is
     * passed to worked.
     */
    void doWorked(IProgressMonitor monitor, double percent) {
        // The cast truncates, so 0.505 gives 50.
        int realAt = (int)(percent * 100);
        monitor.worked(realAt - currentWorked);
        currentWorked = realAt;
    }
}
