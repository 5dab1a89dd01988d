/*
 * Eclipse background job that walks the cache tree from its root and deletes directories that are
 * empty or contain only a Thumbs.db or .DS_Store file. It recurses into every subdirectory that
 * remains.
 */
package org.midatra.services.impl.cache;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CleanCache extends Job{
	private String cacheLocation = null;
	private static Logger logger = Logger.getLogger(CleanCache.class);

	public CleanCache(String cacheLocation) {
		super("Clean cache");
		this.cacheLocation = cacheLocation;
		// LONG priority and setUser(false) make this a low-priority system job with no progress
		// dialog shown to the user.
		this.setPriority(Job.LONG);
		this.setUser(false);
	}
	
	private void cleanDirectory(String directory){
		File file = new File(directory);
		if(file.isDirectory()){
			String[] elements = file.list();
			// A directory is judged before its children. If a folder holds only an empty
			// subfolder, the subfolder is deleted but the parent stays until a later run.
			if(elements.length==0){
				file.delete();
				return;
			} else if(elements.length==1) {
				if("Thumbs.db".equals(elements[0]) || ".DS_Store".equals(elements[0])){
					logger.debug("delete it !");
					File f2 = new File(directory+File.separator+elements[0]);
					f2.delete();
					file.delete();
					return;
				}
			}
			for(int i=0;i<elements.length;i++){
				File f = new File(directory+File.separator+elements[i]);
				if(f.isDirectory())
					cleanDirectory(directory+File.separator+elements[i]);
			}
		}
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		cleanDirectory(cacheLocation);
		return Status.OK_STATUS;
	}

}
