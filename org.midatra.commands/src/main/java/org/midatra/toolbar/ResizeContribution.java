/*
 * Supplies a toolbar control holding a slider whose range runs from 16 to 255; the slider sits in
 * a fill-layout composite so it stretches to the space the toolbar gives it.
 */
package org.midatra.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ResizeContribution extends WorkbenchWindowControlContribution {

    protected Control createControl(Composite parent) {
    	Composite container = new Composite(parent, SWT.NONE);
    	container.setLayout(new FillLayout());

    	Scale scale = new Scale(container, SWT.NONE);
    	scale.setMinimum(16);
    	scale.setMaximum(255);
    	return container;
    }
}
