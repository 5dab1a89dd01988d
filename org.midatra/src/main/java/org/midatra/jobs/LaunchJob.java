/*
 * Job that opens a medium with the program the desktop associates with its file, downloading the
 * file first when the medium is remote. A MediaSchedulingRule on this single medium keeps the job
 * from running while other jobs hold it.
 */
package org.midatra.jobs;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.program.Program;
import org.midatra.jobrules.MediaSchedulingRule;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IRemoteMedia;

/**
 * Job qui gere le lancement d'une image
 * 
 */
public class LaunchJob extends Job {

    IMedia media;

    public LaunchJob(IMedia media) {
        super("Launch");
        this.media = media;
        
        Vector vector = new Vector<IMedia>();
        vector.add(media);
        setRule(new MediaSchedulingRule(vector));
    }

    protected IStatus run(IProgressMonitor monitor) {
        // The task has 101 units: 100 go to the download sub-monitor and the last one to the
        // launch, so a local medium goes from nothing to done in one step.
        monitor.beginTask("Launch", 101);
        if (media instanceof IRemoteMedia) {
            monitor.subTask("Download");
            IRemoteMedia remoteMedia = (IRemoteMedia)media;
            SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);
            DownloadJob downloadJob = new DownloadJob(remoteMedia);
            // The download runs on this thread by calling run directly instead of scheduling it,
            // so it happens under this job's rule and finishes before the launch.
            downloadJob.run(subMonitor);
        }
        // Cancelling during the download stops the job before Program.launch, so nothing is
        // opened.
        if (monitor.isCanceled()) {
            monitor.done();
            return Status.CANCEL_STATUS;
        }
        Program.launch(media.getAbsolutePath());
        monitor.worked(1);
        monitor.done();
        return Status.OK_STATUS;
    }

}
