/*
 * Builds a media file's target path as library/yyyyMMdd_title/filename. The date comes from date
 * metadata 1 and the title from string metadata 42, with "undated" and "untitled" used when either
 * is missing or the title is empty.
 */
package org.midatra.organization.impl;

import java.io.File;
import java.util.Calendar;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.midatra.libraries.IMedia;
import org.midatra.organization.IOrganizer;
import org.midatra.organization.common.AbstractOrganizer;

public class FullEventOrganizer extends AbstractOrganizer implements IOrganizer {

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
        String name = FilenameUtils.getName(media.getAbsolutePath());

        String mediaDate = "undated";
        String mediaTitle = "untitled";

        if (media.getMetaAsDate(1) != null) {
            // Calendar.getInstance uses the default time zone, so the folder date is the local day
            // of the stored instant.
            Calendar tempDate = Calendar.getInstance();

            tempDate.setTime(media.getMetaAsDate(1));

            int year = tempDate.get(Calendar.YEAR);
            int month = tempDate.get(Calendar.MONTH) + 1; // January is 0 not 1
            int day = tempDate.get(Calendar.DAY_OF_MONTH);

            // Month and day are padded to two digits while the year is not, so 5 March 2010 gives
            // "20100305".
            mediaDate = String.valueOf(year) + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
        }

        if (!StringUtils.isEmpty(media.getMetaAsString(42))) {
            // Sanitizing the title stops characters such as slash or colon from splitting the
            // folder name.
            mediaTitle = convertToFileSystemPath(media.getMetaAsString(42));
        }

        // Example: library /lib, date 5 March 2010, title "Trip: Day 1" and file photo.jpg give
        // /lib/20100305_Trip_ Day 1/photo.jpg.
        return libraryPath + File.separator + mediaDate + "_" + mediaTitle + File.separator + name;
    }
}
