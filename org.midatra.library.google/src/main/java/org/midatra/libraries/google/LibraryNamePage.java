/*
 * Wizard page that collects a Picasa Web album URL plus an optional login and password. Modify
 * listeners copy each text field into a package field as the user types, and the wizard reads the
 * fields back through the getters. Typing a URL from which GoogleUtils.getUser can extract a user
 * fills the login field, and that in turn updates googleId. parentLibrary is only stored here, for
 * the caller to set and read.
 */
package org.midatra.libraries.google;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.midatra.libraries.ILibrary;

public class LibraryNamePage extends WizardPage {

	/**
	 * Login and password stay null until their fields change, while url starts empty.
	 */
	String googleId = null;
	String password = null;
	String url = "";
	
    Label pathLabel = null;
    Text pathText = null;
	
	ILibrary parentLibrary = null;
	
	protected LibraryNamePage(String pageName) {
		super(pageName);
		this.setTitle(Messages.wizard_title);
		this.setDescription(Messages.wizard_description);
	}

	public void createControl(Composite parent) {
		Composite result = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout(1,false);
		result.setLayout(layout);

		Group albumGroup = new Group(result,SWT.NONE);
		albumGroup.setText(Messages.album_url);
		albumGroup.setLayout(new GridLayout(1,false));
		
			//Place a text field for the URL
			final Text urlText = new Text(albumGroup,SWT.BORDER);
			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			urlText.setLayoutData(gridData);

			Label urlExplainLabel = new Label(albumGroup,SWT.WRAP);
			urlExplainLabel.setText(Messages.url_explain);

		Group credGroup = new Group(result,SWT.NONE);
		credGroup.setText(Messages.credentials);
		// Two columns, so each label sits to the left of its field.
		credGroup.setLayout(new GridLayout(2,false));
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		credGroup.setLayoutData(gridData);

			//Place a text field for the login
			Label label = new Label(credGroup,SWT.NONE);
			label.setText(Messages.login+" :");

			final Text loginText = new Text(credGroup,SWT.BORDER);
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			loginText.setLayoutData(gridData);
			loginText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					googleId = loginText.getText();
				}});

			//Place a text field for the password
			label = new Label(credGroup,SWT.NONE);
			label.setText(Messages.password+" :");

			final Text passwordText = new Text(credGroup,SWT.BORDER|SWT.PASSWORD);
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			passwordText.setLayoutData(gridData);
			passwordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					password = passwordText.getText();
					
				}});

			// Registered after loginText exists because it writes into it; SWT's setText fires
			// loginText's own modify listener, so googleId follows.
			urlText.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					url=urlText.getText();
					String user = GoogleUtils.getUser(url);
					// A URL with no recognizable user leaves the login the user typed untouched.
					if (user != null) {
						loginText.setText(user);
					}
				}
				
			});
			Label passwordExplainLabel = new Label(credGroup,SWT.WRAP);
			passwordExplainLabel.setText(Messages.password_explain);
			gridData = new GridData();
			// Spanning both columns lets the explanation sit under the label and the field
			// together.
			gridData.horizontalSpan = 2;
			passwordExplainLabel.setLayoutData(gridData);

		this.setControl(result);
	}

	public String getGoogleId() {
		return googleId;
	}

	public ILibrary getParentLibrary() {
		return parentLibrary;
	}

	public void setParentLibrary(ILibrary parentLibrary) {
		this.parentLibrary = parentLibrary;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
