/*
 * Preference page for the SOCKS5 file-transfer settings: the listening port, a forced external IP,
 * and whether to autodetect the external IP. createContents fills the widgets from UserSettings,
 * using defaults when a key is missing. performOk writes the values back and then asks the Jabber
 * service to reload its file-transfer properties so the new values take effect.
 */
package org.midatra.gui.preferences;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.midatra.jabber.service.JabberService;
import org.midatra.settings.UserSettings;

/**
 * Advanced Jabber file transfer (SOCKS5) preferences panel.
 * 
 */
public class AdvancedPreferences extends PreferencePage implements IWorkbenchPreferencePage
{

	Composite userInfo;
	Label ipLabel;
	Label autodetectLabel;
	Label portLabel;
	Text ipText;
	Text portText;
	Button autodetectButton;

	public void init(IWorkbench workbench)
	{
	}

	@Override
	protected Control createContents(Composite parent)
	{
		UserSettings settings = UserSettings.getInstance();
		userInfo = new Composite(parent, SWT.NULL);
		userInfo.setLayout(new GridLayout(2, false));

		portLabel = new Label(userInfo, SWT.LEFT);
		portLabel.setText("Listening port:");

		portText = new Text(userInfo, SWT.BORDER);
		portText.setText(settings.getProperty("jabber.socks5.port", "7777"));
		// Five characters fit the largest port number, 65535.
		portText.setTextLimit(5);

		ipLabel = new Label(userInfo, SWT.LEFT);
		ipLabel.setText("Force external IP:");

		ipText = new Text(userInfo, SWT.BORDER);
		ipText.setText(settings.getProperty("jabber.socks5.externalIP", ""));
		ipText.setTextLimit(15); // max ipV4 length

		autodetectLabel = new Label(userInfo, SWT.LEFT);
		autodetectLabel.setText("Autodetect external IP:");
		autodetectButton = new Button(userInfo, SWT.CHECK);
		// force setSelection to boolean
		autodetectButton.setSelection("true".equals(settings.getProperty("jabber.socks5.discoverExternalIP",
				"false")));

		return userInfo;
	}

	@Override
	public boolean performOk()
	{
		UserSettings settings = UserSettings.getInstance();

		settings.setProperty("jabber.socks5.port", portText.getText());
		// Stored as the string "true" or "false", which createContents compares against "true"
		// when it reads the value back.
		settings.setProperty("jabber.socks5.discoverExternalIP", String.valueOf(autodetectButton.getSelection()));

		// An empty IP removes the key instead of storing an empty value, so a later read falls
		// back to the "" default.
		if (StringUtils.isEmpty(ipText.getText()))
		{
			settings.remove("jabber.socks5.externalIP");
		} else
		{
			settings.setProperty("jabber.socks5.externalIP", ipText.getText());
		}

		// Runs after every key is written, so the service reads the updated settings.
		JabberService.getInstance().reloadFileTransferManagerProperties();

		return true;
	}
}
