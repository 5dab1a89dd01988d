/*
 * Job that refreshes one library and passes its progress monitor to the library. The refresh
 * happens only when the library is not local and reports itself available; otherwise the job does
 * nothing and still returns OK.
 */
package org.midatra.jobs;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.midatra.libraries.ILibrary;
import org.midatra.services.impl.messages.MessageService;

/**
 * Job that refresh a Library
 * 
 */
public class RefreshLibraryJob extends Job {

    private static Logger logger = Logger.getLogger(RefreshLibraryJob.class);
    ILibrary library;
    
    /**
     * The job name comes from MessageService, and no scheduling rule is set, so this job can run
     * beside jobs that lock the same library.
     */
    public RefreshLibraryJob(ILibrary library) {
        super(MessageService.job_refresh_library);
        this.library = library;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        if (logger.isDebugEnabled()) {
            logger.debug("Refreshing "+library);
        }
        if (library.isLocal() == false && library.isAvailable()) {
            library.refresh(monitor);
        }
        return Status.OK_STATUS;
    }
}
