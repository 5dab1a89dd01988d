/*
 * Tracks imports that run as jobs. start records an Import under its job in queue, and done moves
 * that Import to success or failed. retry rebuilds a failed import and schedules it as a new
 * AddJob. Media are stored as descriptors of ids, or a file path for media outside any library, so
 * an import can be rebuilt without holding the media objects. The three lists are created in init,
 * which has to run before start or done.
 */
package org.midatra.services.impl.resumableimports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.midatra.core.ShareMedia;
import org.midatra.gui.dnd.MediaDescriptor;
import org.midatra.jobs.AddJob;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.services.IService;
import org.midatra.utils.FileUtils;

public class ImportService implements IService {
    Vector<Import> queue;
    Vector<Import> success;
    Vector<Import> failed;

    /**
     * Maps each started job to its Import so done can find it. Entries stay after done. As a
     * transient field, it is skipped by Java serialization.
     */
    transient HashMap<Job, Import> jobImports = new HashMap<Job, Import>();

    static ImportService instance = null;

    private static Logger logger = Logger.getLogger(ImportService.class);

    public ImportService() {
	instance = this;
    }

    public void start(Job job, List<IMedia> media, ILibrary dest) {
        logger.error("Starting job");

	Import anImport = new Import();
	anImport.setDest(dest.getId());
	anImport.setMedia(convertToMediaDescriptor(media));
	// Vector.add throws NullPointerException here if init has not created queue yet.
	queue.add(anImport);
	jobImports.put(job, anImport);
    }

    public void done(Job job, List<IMedia> media, ILibrary dest, boolean status) {
        logger.error("Ending job with status " + status);

	Import anImport = jobImports.get(job);
	queue.remove(anImport);

	if (status)
	    success.add(anImport);
	else
	    failed.add(anImport);
    }

    /**
     * Only imports in failed are rerun. The destination is looked up by id in the library tree,
     * and the import leaves failed once the new job is scheduled.
     */
    public void retry(Import i) {
	if (!failed.contains(i))
	    return;

	ILibrary library = (ILibrary) ShareMedia.getInstance().getLibraryTree().getTreeItem(i.getDest(), ILibrary.class);
	List<IMedia> media = convertFromMediaDescriptor(i.getMedia());
	
	AddJob job = new AddJob(library, media);	
	job.schedule();		
	
	failed.remove(i);	
    }

    public static ImportService getInstance() {
	return instance;
    }

    @Override
    public void init() throws Exception {
	queue = new Vector<Import>();
	success = new Vector<Import>();
	failed = new Vector<Import>();
    }

    @Override
    public void shutdown() throws Exception {
    }

    public List<MediaDescriptor> convertToMediaDescriptor(List<IMedia> media) {
	ArrayList<MediaDescriptor> descriptors = new ArrayList<MediaDescriptor>();
	for (IMedia iMedia : media) {
	    MediaDescriptor descriptor = new MediaDescriptor();
	    ILibrary library = iMedia.getLibrary();
	    descriptor.setLibraryId(library == null ? null : library.getId());
	    // A media in a library is stored as its library id plus its media id. A media with no
	    // library is stored as a null library id plus its absolute path.
	    descriptor.setMediaId(library == null ? iMedia.getAbsolutePath() : iMedia.getId());
	    descriptors.add(descriptor);
	}
	return descriptors;
    }

    public List<IMedia> convertFromMediaDescriptor(List<MediaDescriptor> media) {
	ArrayList<IMedia> mediaList = new ArrayList<IMedia>();
	for (MediaDescriptor mediaDescriptor : media) {
	    // A null library id marks a local file, which is rebuilt from the stored path. Any other
	    // id is resolved through the library tree.
	    if (mediaDescriptor.getLibraryId() == null) {
		mediaList.add(FileUtils.getLocalFilesFromFile(mediaDescriptor.getMediaId()));
	    } else {
		ILibrary library = (ILibrary) ShareMedia.getInstance().getLibraryTree().getTreeItem(mediaDescriptor.getLibraryId(), ILibrary.class);
		mediaList.add(library.getMedia(mediaDescriptor.getMediaId()));
	    }
	}
	return mediaList;
    }

    public Vector<Import> getQueue() {
	return queue;
    }

    public Vector<Import> getSuccess() {
	return success;
    }

    public Vector<Import> getFailed() {
	return failed;
    }

}
