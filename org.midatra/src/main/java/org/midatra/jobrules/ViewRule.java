/*
 * Scheduling rule that locks one workbench view part, so jobs updating the same view run in turn.
 * contains and isConflicting both return true only for another ViewRule whose view equals this
 * one; null and other rule kinds give false.
 */
package org.midatra.jobrules;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ui.IViewPart;

/**
 * Rule that prevents parallel editing of the same view
 * 
 */
public class ViewRule implements ISchedulingRule {

    /**
     * View this rule locks; it must be non-null, since both checks call equals on it.
     */
    IViewPart view = null;

    public ViewRule(IViewPart view) {
        this.view = view;
    }

    public IViewPart getView() {
        return view;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    public boolean contains(ISchedulingRule rule) {
        // A null argument fails instanceof here, so no explicit null check is needed.
        if (rule instanceof ViewRule) {
            IViewPart view = ((ViewRule)rule).getView();
            if (this.view.equals(view)) {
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
        else if (rule instanceof ViewRule) {
            IViewPart view = ((ViewRule)rule).getView();
            if (this.view.equals(view)) {
                return true;
            }
        }
        return false;
    }

}
