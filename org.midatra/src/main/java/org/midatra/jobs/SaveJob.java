/*
 * User-visible job that saves the metadata of a list of media, locked by a MediaSchedulingRule on
 * that list. run groups the media by library through dispatch, then asks each library to save only
 * its own group. A failure in one library ends the job with CANCEL_STATUS, and the libraries still
 * waiting in the iteration are not saved.
 */
package org.midatra.jobs;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.midatra.jobrules.MediaSchedulingRule;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.services.impl.messages.MessageService;

/**
 * Job qui gere la sauvegarde de metadata
 * 
 */
public class SaveJob extends Job {

    private static Logger logger = Logger.getLogger(SaveJob.class);

    private List<IMedia> mediaList = null;

    public SaveJob(List<IMedia> mediaList) {
        super(MessageService.saving);
        this.mediaList = mediaList;
        setUser(true);
        setRule(new MediaSchedulingRule(mediaList));
    }

    /**
     * Uses the same label scheme as AddJob: the saving message, then the getMetaAsString(254) text
     * of up to five media, then "..." when more remain. For example, seven media show five texts
     * followed by the ellipsis.
     */
    protected String getDescription() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(MessageService.saving);
        int size = mediaList.size();
        int shown = size > 5 ? 5 : size;
        for (int i = 0; i < shown; i++) {
            buffer.append(" ");
            buffer.append(mediaList.get(i).getMetaAsString(254));
        }
        if (size > shown) {
            buffer.append("...");
        }
        return buffer.toString();
    }

    protected IStatus run(IProgressMonitor monitor) {
        if (logger.isDebugEnabled()) {
            logger.debug("SaveJob...");
        }
        if (mediaList != null) {
            HashMap map = dispatch();
            // HashMap iteration order is unspecified, so which libraries are already saved when a
            // failure stops the loop is not fixed.
            Set<ILibrary> libraries = (Set<ILibrary>)map.keySet();
            for (ILibrary library : libraries) {
                if (library != null) {
                    try {
                        // Content notification is off while the batch is saved and is turned back
                        // on afterwards, even when the save fails.
                        library.setContentNotification(false);
                        // Each library receives only the media it owns, as the Vector that
                        // dispatch built for it.
                        library.saveMedia((List) map.get(library), monitor);
                    }
                    catch (Exception e) {
                        logger.error(e, e);
                        return Status.CANCEL_STATUS;
                    }
                    finally {
                        library.setContentNotification(true);
                    }
                }
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Groups mediaList by library, keeping list order within each group; media whose library is
     * null are left out and so are never saved. Example: images a1, b1 and a2 from libraries A and
     * B give A with a1 and a2, and B with b1.
     */
    protected HashMap<ILibrary, Vector<IMedia>> dispatch() {
        // construit une hashtable avec pour
        // chaque cle un vecteur d'images . Chaque
        // cle correspondant a une librairie

        HashMap map = new HashMap<ILibrary, Vector<IMedia>>();
        for (IMedia media : mediaList) {
            ILibrary library = media.getLibrary();
            if (library != null) {
                if (map.containsKey(library)) {
                    ((Vector) map.get(library)).add(media);
                }
                else {
                    Vector<IMedia> vector = new Vector<IMedia>();
                    vector.add(media);
                    map.put(library, vector);
                }
            }
        }
        return map;
    }
}
