/*
 * Handles a command by opening a JabberAddWizard in a modal dialog on the active workbench
 * window's shell. The handler returns null after the dialog closes.
 */
package org.midatra.gui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.gui.wizards.jabber.add.JabberAddWizard;

/**
 * Action that adds jabber user.
 * It shows modal jabber user adding wizard.
 * 
 * @see JabberAddWizard
 * 
 */
public class JabberAddWizardAction extends AbstractHandler
{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// The Checked variant throws ExecutionException, rather than returning null, when the
		// event has no active window.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

		WizardDialog jabberWizard = new WizardDialog(window.getShell(), new JabberAddWizard());

		jabberWizard.open();

		return null;
	}

}
