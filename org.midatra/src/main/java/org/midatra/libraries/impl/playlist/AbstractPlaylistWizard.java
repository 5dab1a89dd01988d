/*
 * Base for playlist wizards, holding the library the wizard works on, null until setCurrentLibrary
 * is called.
 */
package org.midatra.libraries.impl.playlist;

import org.eclipse.jface.wizard.Wizard;
import org.midatra.libraries.ILibrary;

abstract public class AbstractPlaylistWizard extends Wizard {

	private ILibrary currentLibrary = null;

	public ILibrary getCurrentLibrary() {
		return currentLibrary;
	}

	public void setCurrentLibrary(ILibrary currentLibrary) {
		this.currentLibrary = currentLibrary;
	}
}
