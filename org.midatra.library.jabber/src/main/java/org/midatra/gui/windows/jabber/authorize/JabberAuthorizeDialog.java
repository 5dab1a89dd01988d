package org.midatra.gui.windows.jabber.authorize;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.midatra.jabber.Messages;

/**
 * Asks whether a user who wants to add us may see our presence; open() gives OK for yes.
 */
public class JabberAuthorizeDialog extends MessageDialog {

	public JabberAuthorizeDialog(Shell parent, String jid) {
		super(parent, Messages.dialog_authorize_user, null, NLS.bind(Messages.jabber_question_authorise, jid), QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
	}
}
