/*
 * A single wizard page with one text field for the contact's id, checked on every edit. Each
 * change runs dialogChanged. It either shows an error and marks the page incomplete, or clears the
 * error and tells the owning JabberAddWizard that it may finish. getNextPage returns null, so this
 * is the last page, and Finish needs both this page to be complete and that flag to be set.
 */
package org.midatra.gui.wizards.jabber.add;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.midatra.jabber.Messages;

class AddContactPage extends WizardPage {
	Composite userInfo;
	Label loginLabel;
	Text loginText;

	public AddContactPage() {
		// The page name must match the name JabberAddWizard.performFinish uses to look this page
		// up.
		super("Add User");
		setTitle(Messages.add_user_title);
		setDescription(Messages.add_user_description);
	}

	private void dialogChanged() {
		if (loginText.getText().length() == 0) {
			updateError(Messages.id_mandatory);
			return;
		}
		// control correctness of login
		String login = loginText.getText();
		if (login.indexOf("@") > -1) {
			if (login.lastIndexOf(".") > login.indexOf("@")) {
				if (login.lastIndexOf(".") < login.length() - 1) {
					((JabberAddWizard) getWizard()).setCanFinish(true);
					updateError(null);
					return;
				}
			}
		}
		updateError(Messages.invalid_id);
	}

	private void updateError(String error) {
		// A null message clears the error and marks the page complete; any text marks it
		// incomplete.
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		RowLayout row = new RowLayout(SWT.VERTICAL);
		container.setLayout(row);

		// Login
		userInfo = new Composite(container, SWT.NONE);
		GridLayout layoutInfo = new GridLayout(2, false);
		userInfo.setLayout(layoutInfo);

		// login
		loginLabel = new Label(userInfo, SWT.LEFT);
		loginLabel.setText(Messages.login);
		loginText = new Text(userInfo, SWT.BORDER);
		GridData loginData = new GridData();
		loginData.widthHint = 200;
		loginText.setLayoutData(loginData);
		loginText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		setControl(container);
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	public Text getLoginText() {
		return loginText;
	}

	public void setLoginText(Text loginText) {
		this.loginText = loginText;
	}
}
