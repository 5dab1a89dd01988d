/*
 * Builds a preference page with one checkbox that mirrors the library.autoSetAuthor user setting.
 * The box is set from the stored value when the page is built, and its state is written back only
 * when the user confirms with OK.
 */
package org.midatra.library.local.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.settings.UserSettings;

/**
 * The library preferences page, allows configuration of auto-set-author.
 * 
 */
public class LibraryPreferences extends PreferencePage implements IWorkbenchPreferencePage {
    
    Composite composite;
    Label pathLabel;
    Text pathText;
    Button autoSetAuthorButton;
    
    public boolean performOk() {
        // Stored as the text true or false, to match the string comparison used when it is read
        // back.
        UserSettings.getInstance().put("library.autoSetAuthor", this.autoSetAuthorButton.getSelection() ? "true" : "false");
    	return true;
    }

    protected Control createContents(Composite parent) {
    	composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        composite.setLayout(gridLayout);

        // Must run after composite is assigned, since the checkbox is created inside composite and
        // not in the parent passed here.
        createAutoSetAuthor(parent);
        return composite;
    }
    
    private void createAutoSetAuthor(Composite parent) {
    	this.autoSetAuthorButton = new Button(composite, SWT.CHECK);
        this.autoSetAuthorButton.setText(MessageService.auto_set_author_when_empty);
        
        GridData gridData = new GridData();
        // Spans all three grid columns, so the checkbox takes a whole row.
        gridData.horizontalSpan = 3;
        this.autoSetAuthorButton.setLayoutData(gridData);
    
        // A missing value or any value other than true leaves the box unchecked.
        this.autoSetAuthorButton.setSelection("true".equals(UserSettings.getInstance().getProperty("library.autoSetAuthor")));
    }

    public void init(IWorkbench workbench) {
    }

}
