/*
 * Edits the Jabber account on one wizard page and saves it in UserSettings. performFinish writes
 * the five fields under their keys, with the password encoded, and sets jabber.enable. It then
 * optionally creates the account on the server and finally restarts the connection when the
 * service exists. The page's texts are read by position: 0 login, 1 password, 3 server. When
 * account creation fails the settings are already saved, and the wizard stays open with the error.
 */
package org.midatra.gui.wizards.configuration;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jivesoftware.smack.XMPPConnection;
import org.midatra.jabber.Messages;
import org.midatra.jabber.service.JabberConnectJob;
import org.midatra.jabber.service.JabberService;
import org.midatra.settings.UserSettings;
import org.midatra.utils.SettingsUtils;

/**
 * The Jabber account: login, password, name, server and resource, saved in the settings, then
 * the connection. The account can be created on the server on the way.
 */
public class JabberWizard extends Wizard {

	static Logger logger = Logger.getLogger(JabberWizard.class);

	/**
	 * The wizard reads the page's widgets directly, so they exist only after createControl has
	 * run.
	 */
	private AccountPage page = new AccountPage();

	/**
	 * @param createAccount whether the account is to be created at first
	 */
	public JabberWizard(boolean createAccount) {
		setWindowTitle(Messages.jabber_account_wizard_title);
		// Set before the page's controls are created; createControl uses it as the checkbox's
		// initial state.
		page.createAccount = createAccount;
		addPage(page);
	}

	public boolean performFinish() {
		UserSettings settings = UserSettings.getInstance();
		// This order must match the labels and keys in createControl, because texts[i] is saved
		// under keys[i].
		String[] keys = { "jabber.login", "jabber.password", "jabber.name", "jabber.server", "jabber.resource" };
		for (int i = 0; i < keys.length; i++) {
			String value = page.texts[i].getText();
			// Only index 1, the password, is stored encoded.
			settings.setProperty(keys[i], i == 1 ? SettingsUtils.encodePassword(value) : value);
		}
		// Set before the creation attempt, so it stays true even when creation fails.
		settings.setProperty("jabber.enable", "true");
		if (page.create.getSelection()) {
			try {
				// The server field is the XMPP host, and the account is registered with the typed
				// login and the plain, unencoded password.
				XMPPConnection connection = new XMPPConnection(page.texts[3].getText());
				connection.connect();
				connection.getAccountManager().createAccount(page.texts[0].getText(), page.texts[1].getText());
				connection.disconnect();
			} catch (Exception e) {
				logger.error(e, e);
				// Returning false keeps the wizard open with the server's message shown on the
				// page.
				page.setErrorMessage(e.getMessage());
				return false;
			}
		}
		// Without a running service nothing is restarted; otherwise the service disconnects before
		// a new JabberConnectJob is scheduled.
		if (JabberService.getInstance() != null) {
			JabberService.getInstance().disconnect();
			new JabberConnectJob().schedule();
		}
		return true;
	}

	class AccountPage extends WizardPage {

		/**
		 * Initial state of the create checkbox, set by the wizard's constructor.
		 */
		boolean createAccount;

		/**
		 * One field per setting, in the order of the keys: login, password, name, server,
		 * resource.
		 */
		Text[] texts = new Text[5];

		Button create;

		AccountPage() {
			super("account");
			setTitle(Messages.jabber_account_wizard_title);
			setDescription(Messages.jabber_account_wizard_description);
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			String[] labels = { Messages.login, "Password", "Name", "Server", "Resource" };
			String[] keys = { "jabber.login", "jabber.password", "jabber.name", "jabber.server", "jabber.resource" };
			for (int i = 0; i < labels.length; i++) {
				new Label(composite, SWT.NONE).setText(labels[i]);
				texts[i] = new Text(composite, SWT.BORDER | (i == 1 ? SWT.PASSWORD : SWT.NONE));
				texts[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// Stored values prefill the fields, and the stored password is decoded so that the
				// field holds the plain text that performFinish encodes again.
				String value = UserSettings.getInstance().getProperty(keys[i]);
				if (value != null)
					texts[i].setText(i == 1 ? SettingsUtils.decodePassword(value) : value);
			}
			create = new Button(composite, SWT.CHECK);
			create.setText(Messages.create_account);
			create.setToolTipText(Messages.create_account_description);
			create.setSelection(createAccount);
			// Spans both columns of the grid, below the label and field pairs.
			create.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			setControl(composite);
		}
	}
}
