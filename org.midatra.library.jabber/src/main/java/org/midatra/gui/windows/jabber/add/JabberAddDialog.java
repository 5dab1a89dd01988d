package org.midatra.gui.windows.jabber.add;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.midatra.jabber.Messages;

/**
 * Asks whether to add a user to our contacts; open() gives OK for yes.
 */
public class JabberAddDialog extends MessageDialog {

	public JabberAddDialog(Shell parent, String jid) {
		super(parent, Messages.add_contact_dialog, null, NLS.bind(Messages.jabber_question_add, jid), QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
	}
}
