package org.midatra.gui.viewers;

import java.util.List;

import org.midatra.libraries.IMedia;

/**
 * Full-screen viewer, created by ViewerFactory from the org.midatra.viewers.fullscreen
 * extension point.
 */
public interface IViewer  {
	public void setMediaList(List<IMedia> mediaList);
	public void open();
	public void setCurrentMedia(IMedia media);
}
