/*
 * Shared helper for organizers that turns metadata text into one path segment. It trims the text
 * and replaces backslash, asterisk, percent, colon, question mark, slash and double quote with
 * underscores.
 */
package org.midatra.organization.common;

import org.apache.commons.lang.StringUtils;

public class AbstractOrganizer {

    /**
     * Example: " a:b/c " becomes "a_b_c". A null buffer throws NullPointerException at trim.
     */
    protected String convertToFileSystemPath(String buffer) {
        String newBuffer = new String();
        newBuffer += buffer.trim();
        newBuffer = StringUtils.replaceChars(newBuffer, '\\', '_');
        newBuffer = StringUtils.replaceChars(newBuffer, '*', '_');
        newBuffer = StringUtils.replaceChars(newBuffer, '%', '_');
        newBuffer = StringUtils.replaceChars(newBuffer, ':', '_');
        newBuffer = StringUtils.replaceChars(newBuffer, '?', '_');
        newBuffer = StringUtils.replaceChars(newBuffer, '/', '_');
        newBuffer = StringUtils.replaceChars(newBuffer, '"', '_');

        return newBuffer;
    }

}
