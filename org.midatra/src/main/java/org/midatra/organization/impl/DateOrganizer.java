package org.midatra.organization.impl;

import java.io.File;
import java.util.Calendar;

import org.apache.commons.io.FilenameUtils;
import org.midatra.libraries.IMedia;
import org.midatra.organization.IOrganizer;
import org.midatra.organization.common.AbstractOrganizer;

/**
 * The date organizer will put the files this way [library]/year/month/day. The example below shows three items in a
 * same library.
 * 
 * Ex. [library]/2010/02/03/ [library]/2010/02/05/ [library]/2008/01/12/
 * 
 */
public class DateOrganizer extends AbstractOrganizer implements IOrganizer {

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
        // Only the file name is kept; the source folders are dropped.
        String name = FilenameUtils.getName(media.getAbsolutePath());
        // Media without metadata 1 go under "undated".
        String libraryPartPath = "undated" + File.separator;

        if (media.getMetaAsDate(1) != null) {
            // Uses the default time zone, so the day folder depends on it.
            Calendar tempDate = Calendar.getInstance();

            tempDate.setTime(media.getMetaAsDate(1));

            int year = tempDate.get(Calendar.YEAR);
            int month = tempDate.get(Calendar.MONTH) + 1; // January is 0 not 1
            int day = tempDate.get(Calendar.DAY_OF_MONTH);

            // Month and day are zero-padded to two digits, so the folders sort in order. Example:
            // 3 February 2010 gives "2010/02/03/" with the platform separator.
            libraryPartPath = year + File.separator + (month < 10 ? "0" + month : month) + File.separator
                    + (day < 10 ? "0" + day : day) + File.separator;
        }

        return libraryPath + File.separator + libraryPartPath + name;
    }
}
