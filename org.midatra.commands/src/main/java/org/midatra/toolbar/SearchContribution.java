/*
 * Supplies a search-style text field for the toolbar, prefilled with starting text.
 */
package org.midatra.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class SearchContribution extends WorkbenchWindowControlContribution {

    protected Control createControl(Composite parent) {
        Text text = new Text(parent, SWT.SEARCH);
        // This sets the field's actual content rather than a hint, so it stays until the user
        // replaces it.
        text.setText("search...");
    	return text;
    }
}
