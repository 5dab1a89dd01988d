/*
 * Job that reloads the metadata of a list of media one item after another, under a
 * MediaSchedulingRule built from that same list. The progress monitor is not used, and an
 * exception from refreshMetadata leaves run and stops the remaining items.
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
 * Job qui gere la mise a jour des metadata
 */
public class RefreshMetadataJob extends Job {

    private static Logger logger = Logger.getLogger(RefreshMetadataJob.class);
    private List<IMedia> media = null;
    
    
    public RefreshMetadataJob(List<IMedia> media) {
        super("Refresh metadat");
        this.media = media;
        // The rule gets the job's own list, so the locked media are exactly the media this job
        // refreshes.
        setRule( new MediaSchedulingRule(media));
    }
    
    public String getDescription() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Refresh metadata");
        return buffer.toString();
    }


    protected IStatus run(IProgressMonitor monitor) {
        if (logger.isDebugEnabled()) {
            logger.debug("refresh metadata...");
        }
        // A null list does nothing and still returns OK.
        if (media != null) {
            for (IMedia mediaItem : media) {
                mediaItem.refreshMetadata();
            }
        }
        return Status.OK_STATUS;
    }

}
