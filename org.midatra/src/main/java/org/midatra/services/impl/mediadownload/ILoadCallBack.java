/*
 * Callback for MediaDownload: receives a loaded image and supplies a requester id used to cancel.
 */
package org.midatra.services.impl.mediadownload;

import org.eclipse.swt.graphics.Image;
import org.midatra.libraries.IMedia;

public interface ILoadCallBack {
	public void mediaLoaded(IMedia media, int definition, Image image);	
	
	public String getRequesterId();
}
