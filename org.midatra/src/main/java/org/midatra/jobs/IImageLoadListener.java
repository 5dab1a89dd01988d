/*
 * Callback that LoadImageJob invokes with the medium, the image it loaded and the requested
 * definition.
 */
package org.midatra.jobs;

import org.eclipse.swt.graphics.Image;
import org.midatra.libraries.IMedia;

public interface IImageLoadListener {

    public void imageLoaded(IMedia media, Image image, int definition);
    
}
