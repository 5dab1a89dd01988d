/*
 * Preference page for the Jabber account: login, password, display name, server and resource.
 * createContents loads each field from UserSettings and decodes the stored password for display.
 * performOk uses hasChanged to compare the fields with the stored values. Only when something
 * differs does it save all five fields, mark Jabber enabled, drop any current connection and
 * schedule a JabberConnectJob. When nothing changed, no setting is written and the connection is
 * left alone.
 */
package org.midatra.gui.preferences;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.midatra.jabber.service.JabberConnectJob;
import org.midatra.jabber.service.JabberService;
import org.midatra.settings.UserSettings;
import org.midatra.utils.SettingsUtils;

/**
 * Jabber preferences panel. Allows you to change username, password, name, jabber_server and resource.
 * 
 * @see UserSettings
 */
public class JabberPreferences extends PreferencePage implements IWorkbenchPreferencePage
{

	Composite userInfo;
	Label loginLabel;
	Text loginText;
	Label passwordLabel;
	Text passwordText;
	Label nameLabel;
	Text nameText;
	Label serverLabel;
	Text serverText;
	Label resourceLabel;
	Text resourceText;

	public void init(IWorkbench workbench)
	{
	}

	/**
	 * Creates contents of  panel.
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		userInfo = new Composite(parent, SWT.NULL);
		userInfo.setLayout(new GridLayout(2, false));
		loginLabel = new Label(userInfo, SWT.LEFT);

		loginLabel.setText("Login:");

		loginText = new Text(userInfo, SWT.BORDER);
		loginText.setText(UserSettings.getInstance().getProperty("jabber.login"));
		// Each text field gets a 200-pixel width hint, so the inputs share a fixed width instead
		// of sizing to their initial text.
		GridData loginData = new GridData();
		loginData.widthHint = 200;
		loginText.setLayoutData(loginData);

		passwordLabel = new Label(userInfo, SWT.LEFT);

		passwordLabel.setText("Password:");

		passwordText = new Text(userInfo, SWT.BORDER | SWT.PASSWORD);
		// The stored value is encoded, so it is decoded before being shown; performOk encodes it
		// again on save.
		passwordText.setText(SettingsUtils.decodePassword(UserSettings.getInstance().getProperty(
				"jabber.password")));
		GridData passwordData = new GridData();
		passwordData.widthHint = 200;
		passwordText.setLayoutData(passwordData);

		nameLabel = new Label(userInfo, SWT.LEFT);

		nameLabel.setText("Name:");

		nameText = new Text(userInfo, SWT.BORDER);
		nameText.setText(UserSettings.getInstance().getProperty("jabber.name"));
		GridData nameData = new GridData();
		nameData.widthHint = 200;
		nameText.setLayoutData(nameData);

		serverLabel = new Label(userInfo, SWT.LEFT);

		serverLabel.setText("Server:");

		serverText = new Text(userInfo, SWT.BORDER);
		serverText.setText(UserSettings.getInstance().getProperty("jabber.server"));
		GridData serverData = new GridData();
		serverData.widthHint = 200;
		serverText.setLayoutData(serverData);

		resourceLabel = new Label(userInfo, SWT.LEFT);

		resourceLabel.setText("Resource:");

		resourceText = new Text(userInfo, SWT.BORDER);
		resourceText.setText(UserSettings.getInstance().getProperty("jabber.resource"));
		GridData resourceData = new GridData();
		resourceData.widthHint = 200;
		resourceText.setLayoutData(resourceData);

		return userInfo;
	}

	/**
	 * Saves Jabber properties.
	 */
	@Override
	public boolean performOk()
	{
		// All five fields are saved together when any one of them differs, so a partial edit still
		// rewrites every key.
		if ((hasChanged(loginText.getText(), passwordText.getText(), nameText.getText(), serverText.getText(),
				resourceText.getText())))
		{
			UserSettings.getInstance().setProperty("jabber.login", loginText.getText());
			UserSettings.getInstance().setProperty("jabber.password",
					SettingsUtils.encodePassword(passwordText.getText()));
			UserSettings.getInstance().setProperty("jabber.name", nameText.getText());
			UserSettings.getInstance().setProperty("jabber.server", serverText.getText());
			UserSettings.getInstance().setProperty("jabber.resource", resourceText.getText());
			// Any saved change also enables Jabber, whatever its earlier setting was.
			UserSettings.getInstance().setProperty("jabber.enable", String.valueOf(true));

			JabberService service = JabberService.getInstance();
			// An open connection still uses the old account, so it is closed before the job is
			// scheduled.
			if (service.isConnected())
			{
				service.disconnect();
			}

			// try to connect with new params
			new JabberConnectJob().schedule();
		}

		return true;
	}

	/**
	 * Returns true at the first field that differs from its stored setting, checking login,
	 * password, name, server and resource in that order. A missing (null) stored value counts as
	 * changed, since equals against null is false. The password is compared by Base64-encoding its
	 * bytes and matching the result against the stored string.
	 */
	private boolean hasChanged(String login, String password, String name, String server, String resource)
	{

		if (!login.equals(UserSettings.getInstance().getProperty("jabber.login")))
		{
			return true;
		}
		if (!new String(Base64.encodeBase64(password.getBytes())).equals(UserSettings.getInstance().getProperty(
				"jabber.password")))
		{
			return true;
		}
		if (!name.equals(UserSettings.getInstance().getProperty("jabber.name")))
		{
			return true;
		}
		if (!server.equals(UserSettings.getInstance().getProperty("jabber.server")))
		{
			return true;
		}
		if (!resource.equals(UserSettings.getInstance().getProperty("jabber.resource")))
		{
			return true;
		}

		return false;
	}
}
