package org.midatra.organization;

import org.midatra.libraries.IMedia;

/**
 * This interface provide methods to get the preferred path in the library for a given {@link IMedia}.
 * 
 */
public interface IOrganizer {

    /**
     * @return Return the path of the library
     */
    public String getLibraryPath();

    /**
     * Set the path of the library
     * 
     * @param path
     *            Library path to use
     */
    public void setLibraryPath(String path);

    /**
     * @param media
     *            the media to place in the library
     * @return Gets the prefered path for the given media
     */
    public String getPreferedPath(IMedia media);

}
