/*
 * Preference page for the thumbnail size, with a spinner limited to 16–256. It starts from the
 * "context.thumbnail.size" setting, the value field follows each spinner change through a
 * listener, and performOk writes the field back unless it is still -1. The page also shows a label
 * saying that a restart is needed.
 */
package org.midatra.gui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.settings.UserSettings;

/**
 * Preference page for the table view thumbnail size.
 */
public class TableViewPreferences extends PreferencePage implements
		IWorkbenchPreferencePage {

	Composite composite;
	
	/**
	 * -1 stands for "no stored size"; it stays -1 until the user moves the spinner.
	 */
	int value;

	public TableViewPreferences() {
	}

	public void init(IWorkbench workbench) {
	}
  
  public boolean performOk() {
    // Example: with no stored size, getInt gives -1, the spinner keeps its default, and OK saves
    // nothing unless the user picked a size such as 64, which is stored as "64".
    if (value!=-1) {
      UserSettings.getInstance().put("context.thumbnail.size", String.valueOf(value));
    }
    return true;
  }

  protected Control createContents(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
    Label label=new Label(composite,SWT.NONE);
    label.setText(MessageService.thumbnail_size+":");
    final Spinner spinner=new Spinner(composite,SWT.READ_ONLY);
    // The range is set before the stored value; SWT's setSelection moves an out-of-range value
    // into the range, so a stored 8 shows as 16 while value stays 8 until the spinner changes.
    spinner.setMinimum(16);
    spinner.setMaximum(256);
    value=UserSettings.getInstance().getInt("context.thumbnail.size");
    if (value!=-1) {
      spinner.setSelection(value);
    }
    spinner.addSelectionListener(new SelectionListener () {
      public void widgetDefaultSelected(SelectionEvent evt) {
        // A default selection is handled like a normal one, so either event updates value.
        widgetSelected(evt);
      }

      public void widgetSelected(SelectionEvent evt) {
        value=spinner.getSelection();
      }})    ;
    label=new Label(composite,SWT.NONE);
    label.setText(MessageService.restart_required);
    GridData gd=new GridData();
    gd.horizontalSpan=2;
		return composite;
  }

}
