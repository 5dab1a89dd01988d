/*
 * Hidden job, named after the library's label, that runs a library's startup under a
 * LibrariesSchedulingRule for that library. Any exception from startup is logged and the job still
 * returns OK, so callers see no failure status.
 */
package org.midatra.jobs;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.midatra.jobrules.LibrariesSchedulingRule;
import org.midatra.libraries.ILibrary;

public class StartLibraryJob extends Job {

    private static Logger logger = Logger.getLogger(StartLibraryJob.class);
    ILibrary library;

    public StartLibraryJob(ILibrary library) {
        // The library must be non-null, since its label is read before anything else happens.
        super(library.getLabel());
        this.library = library;
        setSystem(true);
        ArrayList<ILibrary> arr = new ArrayList<ILibrary>();
        arr.add(library);
        // Locking the library makes other jobs that lock it, such as AddJob or LoadImageJob, wait
        // until this job has finished.
        setRule(new LibrariesSchedulingRule(arr));
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        if (logger.isDebugEnabled()) {
            logger.debug("Starting "+library);
        }
        try {
            library.startup();
        }
        catch (Exception e) {
            logger.error(e,e);
        }
        return Status.OK_STATUS;
    }
}
