/*
 * Wizard page that shows the parent library's label and collects the new playlist's name in a
 * two-column grid. The name is copied into a field on every edit so wizards can read it in
 * performFinish after the page is gone.
 */
package org.midatra.libraries.impl.playlist;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.midatra.libraries.ILibrary;
import org.midatra.services.impl.messages.MessageService;

public class LibraryNamePage extends WizardPage {

	/**
	 * Stays null until the user types; an emptied field gives "" rather than null.
	 */
	String libName = null;
	
	/**
	 * Read only in createControl, so it must be set before the page's control is created for the
	 * label to show it.
	 */
	ILibrary parentLibrary = null;
	
	protected LibraryNamePage(String pageName) {
		super(pageName);
		setTitle(MessageService.playlist_name);
		setDescription(MessageService.set_playlist_name);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(MessageService.parent_library + " :");
		label = new Label(composite, SWT.NONE);
		// Shows the localized "none" text when no parent was set.
		label.setText(parentLibrary == null ? MessageService.none : parentLibrary.getLabel());
		
		label = new Label(composite, SWT.NONE);
		label.setText(MessageService.playlist_name + " :");

		// Final so the anonymous listener can read the widget's current text.
		final Text nameText = new Text(composite, SWT.BORDER);
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				libName = nameText.getText();
			}

		});
		// Lets the text field take all spare width in the second column.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment=GridData.FILL;
		nameText.setLayoutData(gd);

		// Registers the composite as this page's control, which the wizard framework needs before
		// the page can be shown.
		setControl(composite);
	}

	public String getLibraryName() {
		return libName;
	}

	public ILibrary getParentLibrary() {
		return parentLibrary;
	}

	public void setParentLibrary(ILibrary parentLibrary) {
		this.parentLibrary = parentLibrary;
	}

}
