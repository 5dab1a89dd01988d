/*
 * Job that applies one rotation value to each medium in a list, locked by a MediaSchedulingRule on
 * that list. A null list does nothing and the job returns OK.
 */
package org.midatra.jobs;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.midatra.jobrules.MediaSchedulingRule;
import org.midatra.libraries.IMedia;

/**
 * Job qui gere la rotation d'images
 * 
 */
public class RotateJob extends Job {

    /**
     * Rotation value passed unchanged to each medium; its unit and range are left to
     * IMedia.rotate.
     */
    private int rotation = 0;
    private List<IMedia> mediaList = null;
    
    public RotateJob(int rotation, List<IMedia> mediaList) {
        super("RotateJob");
        this.rotation = rotation;
        this.mediaList = mediaList;
        setRule(new MediaSchedulingRule(mediaList));
    }

    protected String getDescription() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("RotateJob");
        return buffer.toString();
    }

    public IStatus run(IProgressMonitor monitor) {
        if (mediaList != null) {
            // An exception from one medium stops the loop and leaves the remaining media
            // unrotated.
            for (IMedia media : mediaList) {
                media.rotate(rotation);
            }
        }
        return Status.OK_STATUS;
    }
}
