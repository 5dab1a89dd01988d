package org.midatra.libraries.common;

import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard creating a library, offered at org.midatra.libraryWizards.
 */
public abstract class AbstractLibraryWizard extends Wizard {
}
