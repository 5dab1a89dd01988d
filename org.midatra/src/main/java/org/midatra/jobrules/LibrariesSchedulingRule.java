/*
 * Eclipse job scheduling rule that locks a list of libraries, so that jobs touching the same
 * library run one after another. contains treats another library rule as covered when each of its
 * libraries is in this list, and treats a media rule as covered when each medium's library is in
 * this list. isConflicting reports a clash as soon as one library is shared, either directly or
 * through a medium's library. Null and any other rule kind are neither contained nor conflicting,
 * and List.contains means library equality decides every match.
 */
package org.midatra.jobrules;

import java.util.List;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;

/**
 * Rule that prevents parallel editing of the same Library
 * 
 */
public class LibrariesSchedulingRule implements ISchedulingRule {

    /**
     * Libraries this rule locks; the constructor keeps the caller's list reference, so later
     * changes to that list change what the rule covers.
     */
    List<ILibrary> libraries = null;

    public LibrariesSchedulingRule(List<ILibrary> libraries) {
        this.libraries = libraries;
    }

    public List<ILibrary> getLibraries() {
        return libraries;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    public boolean contains(ISchedulingRule rule) {
        if (rule == null) {
            return false;
        }
        else if (rule instanceof LibrariesSchedulingRule) {
            // Example: this rule holds A and B; a rule for A alone is contained, but a rule for A
            // and C is not, because C is missing. If the other rule's list is empty, the result is
            // true, since the loop never returns false.
            List libraries = ((LibrariesSchedulingRule)rule).getLibraries();
            for (int i = 0; i < libraries.size(); i++) {
                ILibrary library = (ILibrary)libraries.get(i);
                if (!this.libraries.contains(library)) {
                    return false;
                }
            }
            return true;
        }
        else if (rule instanceof MediaSchedulingRule) {
            // Media are mapped to their libraries, so a media rule for two images of library A is
            // contained by a rule that holds A.
            List media = ((MediaSchedulingRule)rule).getMedia();
            for (int i = 0; i < media.size(); i++) {
                IMedia item = (IMedia)media.get(i);
                if (!this.libraries.contains(item.getLibrary())) {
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
        else if (rule instanceof LibrariesSchedulingRule) {
            // One shared library is enough: a rule holding A and B conflicts with a rule for B and
            // C.
            List libraries = ((LibrariesSchedulingRule)rule).getLibraries();
            for (int i = 0; i < libraries.size(); i++) {
                ILibrary library = (ILibrary)libraries.get(i);
                if (this.libraries.contains(library)) {
                    return true;
                }
            }
            return false;
        }
        else if (rule instanceof MediaSchedulingRule) {
            // A media rule conflicts when at least one medium belongs to a locked library; an
            // empty media list never conflicts.
            List media = ((MediaSchedulingRule)rule).getMedia();
            for (int i = 0; i < media.size(); i++) {
                IMedia item = (IMedia)media.get(i);
                if (this.libraries.contains(item.getLibrary())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
