/*
 * Opens the Jabber configuration wizard in a dialog on the active workbench window's shell,
 * passing false to its constructor. The handler has no result and returns null once the dialog
 * closes.
 */
package org.midatra.gui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.gui.wizards.configuration.JabberWizard;

/**
 * Handles Jabber connection configuration wizard command: org.midatra.jabber.connectionwizard
 * 
 */
public class JabberConnectionWizardAction extends AbstractHandler
{

	/**
	 * Shows jabber configuration wizard.
	 * @see JabberWizard
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Throws ExecutionException instead of yielding null when no active window is available.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

		WizardDialog jabberWizard = new WizardDialog(window.getShell(), new JabberWizard(false));

		jabberWizard.open();

		return null;
	}

}
