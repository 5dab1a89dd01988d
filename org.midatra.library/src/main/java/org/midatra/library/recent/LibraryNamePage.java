package org.midatra.library.recent;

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

/**
 * Simple page that allows the user to type a playlist name.
 * 
 */
public class LibraryNamePage extends WizardPage
{
	/**
	 * Stays null until the user edits the text, so getLibraryName returns null if nothing was
	 * typed.
	 */
	String libName = null;
	/**
	 * Must be set before createControl, because its label is read only once, when the control is
	 * built.
	 */
	ILibrary parentLibrary = null;
	
	/**
	 * Create the page
	 * 
	 * @param pageName
	 *            the page id
	 */
	protected LibraryNamePage(String pageName)
	{
		super(pageName);
		setTitle(MessageService.playlist_name);
		setDescription(MessageService.set_playlist_name);
	}

	/**
	 * Create a simple text control with a label.
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{	
		//create a panel
		final Composite panel = new Composite(parent, SWT.NONE);
		// Two columns: each row pairs a caption label with its value or input.
		panel.setLayout(new GridLayout(2, false));
		
		Label label = new Label(panel, SWT.NONE);
		label.setText(MessageService.parent_library+" :");
		
		label = new Label(panel, SWT.NONE);
		// Shows the none message when no parent has been set.
		label.setText(parentLibrary==null?MessageService.none:parentLibrary.getLabel());
		
		label = new Label(panel, SWT.NONE);
		label.setText(MessageService.playlist_name+" :");
		
		final Text nameText = new Text(panel, SWT.BORDER);
		
		nameText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				// Updated on every edit, so the stored name always matches the field.
				libName = nameText.getText();
			}
		});
		
		GridData d = new GridData();
		// Lets the text field stretch over the remaining width of its column.
		d.grabExcessHorizontalSpace = true;
		d.horizontalAlignment = GridData.FILL;
		nameText.setLayoutData(d);
		
		
		setControl(panel);
	}

	/**
	 * Return the user provided playlist name.
	 * 
	 * @return the user defined name
	 */
	public String getLibraryName()
	{
		return libName;
	}

	public ILibrary getParentLibrary() {
		return parentLibrary;
	}

	public void setParentLibrary(ILibrary parentLibrary) {
		this.parentLibrary = parentLibrary;
	}

}
