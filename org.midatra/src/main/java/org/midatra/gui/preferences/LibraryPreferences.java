/*
 * Preference page with a single checkbox that decides whether an author is set automatically when
 * it is empty. The checkbox is made in createContents and starts checked only when the
 * "library.autoSetAuthor" user setting is exactly "true". performOk writes the state back as
 * "true" or "false", so it reads a button that exists only after createContents has run.
 */
package org.midatra.gui.preferences;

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
 * Preference page for library settings.
 */
public class LibraryPreferences extends PreferencePage implements
		IWorkbenchPreferencePage {

	Composite composite;

	Label pathLabel;

	Text pathText;

	Button autoSetAuthorButton;

	public LibraryPreferences() {
	}

	public void init(IWorkbench workbench) {
	}
  
  public boolean performOk() {
    // The value is stored as text; because of the exact match on the reading side, any other
    // stored text shows as unchecked.
    UserSettings.getInstance().put("library.autoSetAuthor", autoSetAuthorButton.getSelection()?"true":"false");
    return true;
  }  

  /**
   * This method adds the auto-set-author option.
   */
  protected Control createContents(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		// The grid has three columns and the checkbox spans all three, so it takes up a full row.
		composite.setLayout(new GridLayout(3, false));
		// createAutoSetAuthor places the button on the composite field and ignores parent, which
		// is why the composite must be created first.
		createAutoSetAuthor(parent);
		return composite;
  }
  
  private void createAutoSetAuthor(Composite parent) {
    autoSetAuthorButton = new Button(composite,SWT.CHECK);
    autoSetAuthorButton.setText(MessageService.auto_set_author_when_empty);
    GridData gridData=new GridData();
    gridData.horizontalSpan=3;
    autoSetAuthorButton.setLayoutData(gridData);
    autoSetAuthorButton.setSelection("true".equals(UserSettings.getInstance().getProperty("library.autoSetAuthor")));
  }
  

}
