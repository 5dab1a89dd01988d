/*
 * Scheduling rule that locks a list of media, so jobs editing the same items do not run at once.
 * contains accepts another media rule only when each of its media is in this list. isConflicting
 * reports a clash when a medium is shared with another media rule, or when one of this rule's
 * media belongs to a library locked by a LibrariesSchedulingRule. Null and other rule kinds never
 * conflict.
 */
package org.midatra.jobrules;

import java.util.List;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.midatra.libraries.IMedia;

/**
 * Rule that prevents parallel editing of the same media
 * 
 */
public class MediaSchedulingRule implements ISchedulingRule {

    /**
     * Media this rule locks, kept as the caller's list; RefreshMetadataJob, RefreshThumbnailJob,
     * RotateJob and SaveJob pass their own work lists here.
     */
    List<IMedia> media = null;

    public MediaSchedulingRule(List<IMedia> media) {
        this.media = media;
    }

    public List<IMedia> getMedia() {
        return media;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    public boolean contains(ISchedulingRule rule) {
        if (rule == null) {
            return false;
        }
        else if (rule instanceof MediaSchedulingRule) {
            // Example: this rule holds images X and Y; a rule for X is contained, but a rule for X
            // and Z is not.
            List media = ((MediaSchedulingRule)rule).getMedia();
            for (int i = 0; i < media.size(); i++) {
                IMedia item = (IMedia)media.get(i);
                if (!this.media.contains(item)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    public boolean isConflicting(ISchedulingRule rule) {
        if (rule == null) {
            return false;
        }
        if (rule instanceof LibrariesSchedulingRule) {
            // This loop walks this rule's own media and asks whether the other rule's library list
            // holds each medium's library, mirroring the media branch of
            // LibrariesSchedulingRule.isConflicting.
            List libraries = ((LibrariesSchedulingRule)rule).getLibraries();
            for (int i = 0; i < media.size(); i++) {
                IMedia item = media.get(i);
                if (libraries.contains(item.getLibrary())) {
                    return true;
                }
            }
        }
        // This is also reached when the library branch found no shared library; the two instanceof
        // tests exclude each other, so only one loop ever runs.
        if (rule instanceof MediaSchedulingRule) {
            List media = ((MediaSchedulingRule)rule).getMedia();
            for (int i = 0; i < media.size(); i++) {
                IMedia item = (IMedia)media.get(i);
                if (this.media.contains(item)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
