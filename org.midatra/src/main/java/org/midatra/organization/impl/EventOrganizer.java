package org.midatra.organization.impl;

import java.io.File;
import java.util.Calendar;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.midatra.libraries.IMedia;
import org.midatra.organization.IOrganizer;
import org.midatra.organization.common.AbstractOrganizer;

/**
 * This organizer save the file grouped by date and event name. The library will variate based on the date of the media
 * itself and it's MetaData title. Each piece of media will be show as the example below:
 * 
 * Ex: [library]/2010-02 description event/[media] [library]/2008-01 description event/[media]
 * 
 */
public class EventOrganizer extends AbstractOrganizer implements IOrganizer {

    private String libraryPath;

    /**
     * Returns the path of the Library.
     */
    @Override
    public String getLibraryPath() {
        return libraryPath;
    }

    /**
     * Setup the path of the Library.
     */
    @Override
    public void setLibraryPath(String path) {
        this.libraryPath = path;
    }

    @Override
    public String getPreferedPath(IMedia media) {
        // Only the file name is kept; the date and title become one folder.
        String name = FilenameUtils.getName(media.getAbsolutePath());

        String mediaDate = "undated";
        String mediaTitle = "untitled";

        // Missing metadata 1 keeps "undated".
        if (media.getMetaAsDate(1) != null) {
            Calendar tempDate = Calendar.getInstance();

            tempDate.setTime(media.getMetaAsDate(1));

            int year = tempDate.get(Calendar.YEAR);
            int month = tempDate.get(Calendar.MONTH) + 1; // January is 0 not 1

            // Zero-padded month. Example: February 2010 gives "2010-02".
            mediaDate = year + "-" + (month < 10 ? "0" + month : month);
        }

        // An empty or null title keeps "untitled". Otherwise it is trimmed and characters unsafe
        // in names become '_'.
        if (!StringUtils.isEmpty(media.getMetaAsString(42))) {
            mediaTitle = convertToFileSystemPath(media.getMetaAsString(42));
        }

        // Example: "2010-02 Trip_ Paris" for the title "Trip: Paris". With no data the folder is
        // "undated untitled".
        return libraryPath + File.separator + mediaDate + " " + mediaTitle + File.separator + name;
    }
}
