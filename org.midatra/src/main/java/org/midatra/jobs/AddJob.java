/*
 * User-visible Eclipse job that adds a list of media to one library under a
 * LibrariesSchedulingRule for that library, so it waits while other jobs hold that library. The
 * import service is told about the job when it is built and again when run ends, with a success
 * flag. run hands the whole list to the library in one call and passes the progress monitor along.
 */
package org.midatra.jobs;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.midatra.jobrules.LibrariesSchedulingRule;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.services.impl.resumableimports.ImportService;

/**
 * Job qui gere l'ajout d'images
 * 
 */
public class AddJob extends Job {
    
    private static Logger logger = Logger.getLogger(RefreshThumbnailJob.class);

    private List<IMedia> mediaList = null;

    private ILibrary library;

    /**
     * Construction calls ImportService.start straight away, whether or not the job is later
     * scheduled.
     */
    public AddJob(ILibrary library, List<IMedia> mediaList) {
        super(MessageService.saving);
        setUser(true);
        this.mediaList = mediaList;
        this.library = library;
        
        // The rule covers only the target library, so jobs on other libraries can run alongside
        // this one.
        Vector vector = new Vector<ILibrary>();
        vector.add(library);
        setRule(new LibrariesSchedulingRule(vector));
        
        ImportService.getInstance().start(this, this.mediaList, library);
    }

    /**
     * Builds a label from at most five media. With eight items it appends the getMetaAsString(254)
     * text of the first five and then "..."; with three items it lists all three and adds no
     * ellipsis.
     */
    protected String getDescription() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Adding");
        int size = mediaList.size();
        int shown = size > 5 ? 5 : size;
        for (int i = 0; i < shown; i++) {
            buffer.append(" ");
            buffer.append(mediaList.get(i).getMetaAsString(254));
        }
        if (size > shown) {
            buffer.append("...");
        }
        return buffer.toString();    }

    protected IStatus run(IProgressMonitor monitor) {
        if (logger.isDebugEnabled()) {
            logger.debug("AddJob...");
        }
        // A null list skips the add but still reports success to the import service.
        if (mediaList != null) {
            try {
                library.addMedia(mediaList, monitor);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e);
                // On failure the import service is told the add did not succeed, and the job ends
                // with CANCEL_STATUS rather than an error status.
                ImportService.getInstance().done(this, mediaList, library, false);
                return Status.CANCEL_STATUS;
            }
        }
        ImportService.getInstance().done(this, mediaList, library, true);
        return Status.OK_STATUS;
    }

}
