/*
 * Job that regenerates the images of a list of media under a MediaSchedulingRule on that list.
 * Each medium is refreshed at definition 0 inside its own try block, so a failing item is logged
 * and the rest still run, and the job returns OK even when items fail.
 */
package org.midatra.jobs;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.midatra.jobrules.MediaSchedulingRule;
import org.midatra.libraries.IMedia;

/**
 * Job qui gere la mise a jour des thumbnails
 * 
 */
public class RefreshThumbnailJob extends Job {

	private List<IMedia> mediaList;
	private static Logger logger = Logger.getLogger(RefreshThumbnailJob.class);

	public RefreshThumbnailJob(List<IMedia> mediaList) {
		super("Refresh thumbnail");
		this.mediaList = mediaList;
		setRule(new MediaSchedulingRule(mediaList));
	}


	protected IStatus run(IProgressMonitor monitor) {
		if (logger.isDebugEnabled()) {
			logger.debug("refresh thumbnail...");
		}
		
        // Null entries are skipped, but the list itself must be non-null, because the for-each
        // reads it before the inner check.
        for (IMedia media : mediaList) {
            if (mediaList != null && media != null) {
                try {
                    media.refreshImage(0);
                }
                catch (Exception e) {
                    logger.error(e,e);
                }
            }
        }
		return Status.OK_STATUS;
	}

}
