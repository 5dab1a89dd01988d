/*
 * Records one import, its media as descriptors and the id of the destination library, so
 * ImportService can rebuild and rerun it later.
 */
package org.midatra.services.impl.resumableimports;

import java.util.List;

import org.midatra.gui.dnd.MediaDescriptor;

public class Import {
    List<MediaDescriptor> media;
    String dest;

    public List<MediaDescriptor> getMedia() {
	return media;
    }

    public void setMedia(List<MediaDescriptor> media) {
	this.media = media;
    }

    public String getDest() {
	return dest;
    }

    public void setDest(String dest) {
	this.dest = dest;
    }
}
