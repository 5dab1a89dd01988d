/*
 * Runs as an Eclipse background job that reads the user settings, connects to the Jabber server,
 * logs in and then updates the vCard. The monitor is given two work units, one after connecting
 * and one after login. The job returns OK once a connection was attempted, even if it failed
 * without an exception. It returns CANCEL when settings are missing or disabled, or when an
 * exception is thrown.
 */
package org.midatra.jabber.service;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.jivesoftware.smack.XMPPException;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.settings.UserSettings;

public class JabberConnectJob extends Job {
	private static Logger logger = Logger.getLogger(JabberConnectJob.class);

	public JabberConnectJob() {
		super(MessageService.job_jabber_connect);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		try {
			JabberService jabberService = JabberService.getInstance();

			UserSettings settings = UserSettings.getInstance();

			// Connects only when login and server are set and not empty and jabber.enable is not
			// "false".
			if (StringUtils.isNotEmpty(settings.getProperty("jabber.login"))
					&& StringUtils.isNotEmpty(settings.getProperty("jabber.server"))
					&& !"false".equals(settings.getProperty("jabber.enable"))) {

				monitor.beginTask(MessageService.job_jabber_connect, 2);

				monitor
						.subTask(MessageService.job_jabber_connect_connecting
								+ " "
								+ UserSettings.getInstance().getProperty(
										"jabber.server") + "...");
				jabberService.connect(settings.getProperty("jabber.server"));

				// Login runs only after a successful connect; if the connect did not succeed, the
				// job still ends with OK but without logging in.
				if (jabberService.isConnected()) {

					monitor.worked(1);
					logger.debug("Connect done ");
					monitor.subTask(MessageService.job_jabber_connect_login);

					// The stored password is Base64 encoded and is decoded here with the platform
					// default charset.
					jabberService.login(settings.getProperty("jabber.login"),
							new String(Base64.decodeBase64(settings
									.getProperty("jabber.password").getBytes())));

					// update jabber vcard
					try {
						// Its own try block keeps a vCard failure from turning a successful login
						// into a CANCEL result.
						jabberService.saveVCard(settings.getProperty("jabber.name"));
					} catch (Exception e) {
						logger.error(e, e);
					}

					monitor.worked(1);
				}
				monitor.done();
				return Status.OK_STATUS;
			} else {
				return Status.CANCEL_STATUS;
			}

		} catch (XMPPException e) {
			logger.error(e, e);

		} catch (Exception e) {
			logger.error(e, e);

		}
		return Status.CANCEL_STATUS;

	}
}
