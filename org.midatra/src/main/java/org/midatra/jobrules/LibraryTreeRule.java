/*
 * Scheduling rule that locks a single LibraryTree, so jobs editing the same tree are serialized.
 * contains and isConflicting both answer true only for another LibraryTreeRule whose tree equals
 * this one, and false for every other rule.
 */
package org.midatra.jobrules;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.midatra.core.LibraryTree;

/**
 * Rule that prevents parallel editing of the same LibraryTree
 * 
 */
public class LibraryTreeRule implements ISchedulingRule {

    /**
     * Tree this rule locks; it must not be null, because both checks call equals on it.
     */
    LibraryTree tree = null;

    public LibraryTreeRule(LibraryTree tree) {
        this.tree = tree;
    }

    public LibraryTree getTree() {
        return tree;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    public boolean contains(ISchedulingRule rule) {
        // A null argument fails the instanceof test, so contains returns false without a separate
        // null check.
        if (rule instanceof LibraryTreeRule) {
            LibraryTree tree = ((LibraryTreeRule)rule).getTree();
            if (this.tree.equals(tree)) {
                return true;
            }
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
        else if (rule instanceof LibraryTreeRule) {
            LibraryTree tree = ((LibraryTreeRule)rule).getTree();
            // The tree's equals decides the match, so two rules built over equal but distinct
            // trees still conflict.
            if (this.tree.equals(tree)) {
                return true;
            }
        }
        return false;
    }

}
