/*
 * Creates a local library from a one-page wizard. The page takes an existing folder and an import
 * mode. performFinish builds a DerbyLocalLibrary from them, starts it, and adds it at the root of
 * the library tree. If startup fails, the page shows the error and the wizard stays open.
 */
package org.midatra.library.local;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.midatra.core.ShareMedia;
import org.midatra.libraries.common.AbstractLibraryWizard;
import org.midatra.libraries.impl.local.derby.DerbyLocalLibrary;
import org.midatra.library.local.messages.Messages;
import org.midatra.services.impl.messages.MessageService;

/**
 * Creates a local library over a folder, into which imported files are moved, copied or linked.
 */
public class LocalLibraryWizard extends AbstractLibraryWizard {

	static Logger logger = Logger.getLogger(LocalLibraryWizard.class);

	private DirectoryPage page = new DirectoryPage();

	public LocalLibraryWizard() {
		setWindowTitle(Messages.wizard_local_files);
	}

	public void addPages() {
		addPage(page);
	}

	public boolean performFinish() {
		DerbyLocalLibrary library = new DerbyLocalLibrary();
		// The id is "local" followed by the creation time in milliseconds.
		library.setId("local" + System.currentTimeMillis());
		library.setDirectory(page.directory.getText());
		// The label is the folder's last name, e.g. /home/u/Photos gives Photos.
		library.setLabel(new File(page.directory.getText()).getName());
		// Move wins over link, and copy is the fallback.
		library.setImportMode(page.move.getSelection() ? DerbyLocalLibrary.MOVE
				: page.link.getSelection() ? DerbyLocalLibrary.LINK : DerbyLocalLibrary.COPY);
		try {
			// Started before being added, so a library whose startup throws never enters the tree;
			// returning false keeps the wizard open.
			library.startup();
			ShareMedia.getInstance().getLibraryTree().addLibrary(ShareMedia.getInstance().getLibraryTree().getTree(), library);
			return true;
		} catch (Exception e) {
			logger.error(e, e);
			page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	class DirectoryPage extends WizardPage {

		Text directory;
		Button move;
		Button copy;
		Button link;

		DirectoryPage() {
			super("directory");
			setTitle(Messages.wizard_select_directory_title);
			setMessage(Messages.wizard_select_directory_message);
			// Finish stays disabled until the text names an existing directory.
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			directory = new Text(composite, SWT.BORDER);
			directory.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Checked on every change to the text, typed or set by the dialog.
			directory.addListener(SWT.Modify, e -> setPageComplete(new File(directory.getText()).isDirectory()));
			Button browse = new Button(composite, SWT.PUSH);
			browse.setText(MessageService.browse);
			browse.addListener(SWT.Selection, e -> {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setText(Messages.wizard_select_directory_title);
				dialog.setMessage(Messages.wizard_select_directory_message);
				String chosen = dialog.open();
				// A cancelled dialog returns null and leaves the text as it was.
				if (chosen != null)
					directory.setText(chosen);
			});
			move = radio(composite, Messages.wizard_move_to_library);
			copy = radio(composite, Messages.wizard_copy_to_library);
			link = radio(composite, Messages.wizard_link_to_location);
			// The three radios share one composite and so act as one group; copy is preselected,
			// matching the library's default.
			copy.setSelection(true);
			setControl(composite);
		}

		private Button radio(Composite parent, String text) {
			Button button = new Button(parent, SWT.RADIO);
			button.setText(text);
			// Each radio spans both grid columns, so each gets its own row.
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			return button;
		}
	}
}
