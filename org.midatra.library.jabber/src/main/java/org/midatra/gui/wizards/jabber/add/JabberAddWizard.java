/*
 * A wizard that adds a roster entry on the current Jabber connection, using the id typed into its
 * single AddContactPage. Finish is enabled only after the page reports a valid id through
 * setCanFinish.
 */
package org.midatra.gui.wizards.jabber.add;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.jivesoftware.smack.XMPPException;
import org.midatra.jabber.Messages;
import org.midatra.jabber.service.JabberService;

public class JabberAddWizard extends Wizard {
	Logger logger = Logger.getLogger(JabberAddWizard.class);

	boolean canFinish = false;

	public JabberAddWizard() {
		super();
		setWindowTitle(Messages.add_user_title);
		addPage(new AddContactPage());
	}

	@Override
	public boolean canFinish() {
		// super.canFinish requires every page to be complete; the flag also stays false until the
		// page first sees a valid id.
		if (super.canFinish() && canFinish) {
			return true;
		}
		return false;
	}

	void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
		// Makes the container ask canFinish again, so the Finish button follows the new flag.
		getContainer().updateButtons();
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 */
	public boolean performFinish() {

		AddContactPage vPage = (AddContactPage) getPage("Add User");
		String login = vPage.getLoginText().getText();

		try {
			if (!JabberService.getInstance().isConnected()) {
				return false;
			}
			// The login serves as both the entry's user and its name, with no groups. Returning
			// false on any failure keeps the wizard open with the error shown on the page.
			JabberService.getInstance().getConnection().getRoster().createEntry(login, login, null);
			return true;
		} catch (XMPPException e) {
			vPage.setErrorMessage(e.toString());
			logger.debug(e);
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			vPage.setErrorMessage(e.toString());
			logger.debug(e);
			e.printStackTrace();
			return false;
		}
	}
}
