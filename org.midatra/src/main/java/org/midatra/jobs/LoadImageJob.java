/*
 * Hidden, interactive-priority job that loads one medium's image at a given definition and hands
 * it to a listener. It locks the medium's library rather than the medium, so it waits while any
 * job holds that library. The listener is called from run, on the job's worker thread.
 */
package org.midatra.jobs;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.midatra.jobrules.LibrariesSchedulingRule;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;

public class LoadImageJob extends Job {

    IMedia media = null;
    IImageLoadListener listener;
    int definition = 0;
    public LoadImageJob(IMedia media, int definition, IImageLoadListener listener, String name) {
        super(name);
        this.media = media;
        this.definition = definition;
        this.listener = listener;
        setSystem(true);
        setPriority(Job.INTERACTIVE);
        // The medium must belong to a library, because the rule is built from media.getLibrary().
        Vector vector = new Vector<ILibrary>();
        vector.add(media.getLibrary());
        setRule(new LibrariesSchedulingRule(vector));
    }

    protected IStatus run(IProgressMonitor monitor) {
        Image image = media.getImage(definition);
        listener.imageLoaded(media, image, definition);

        return Status.OK_STATUS;
    }

}
