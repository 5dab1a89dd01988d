/*
 * Opens a dialog for the first selected library so the user can set its share mode and access
 * list. execute checks the selection, gathers the users and groups of every ACL provider through
 * getACLItems, and hands them to ShareDialog. ShareDialog shows them as a checkbox tree and writes
 * the mode and ACL back to the library only when OK is pressed. The radio order (no, all, ACL)
 * differs from the share codes stored (0, 2, 1).
 */
package org.midatra.sharing.ui.handlers;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IShareableLibrary;
import org.midatra.libraries.acl.ACLEntry;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.sharing.core.IACLProvider;
import org.midatra.sharing.ui.messages.MessageService;
import org.midatra.utils.PlatformUtils;

/**
 * Shares the selected library: not at all, with everybody, or with the users and groups checked
 * among those of the ACL providers.
 */
public class ShareLibraryHandler extends AbstractHandler {

	static Logger logger = Logger.getLogger(ShareLibraryHandler.class);

	/**
	 * The shell is fetched before the selection is checked, so getActiveShellChecked throws
	 * ExecutionException when there is no active shell, even for an empty selection; an empty
	 * selection then returns with no dialog, and only the first selected library is used.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<ILibrary> libraries = PlatformUtils.getSelectedLibraries(event);
		Shell shell = HandlerUtil.getActiveShellChecked(event);
		if (libraries.isEmpty())
			return null;
		if (!(libraries.get(0) instanceof IShareableLibrary)) {
			MessageDialog.openInformation(shell, MessageService.library_not_shareable_title, MessageService.library_not_shareable);
			return null;
		}
		// The provider items are read again each time the dialog opens.
		new ShareDialog(shell, (IShareableLibrary) libraries.get(0), getACLItems()).open();
		return null;
	}

	/**
	 * The users and groups of every ACL provider.
	 */
	static List<IACLItem> getACLItems() {
		List<IACLItem> items = new ArrayList<IACLItem>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.midatra.sharing.aclProviders")) {
			// Only a CoreException is caught, so a provider whose class cannot be created is
			// logged and skipped; the others still contribute, and an item returned by two
			// providers appears twice.
			try {
				items.addAll(((IACLProvider) element.createExecutableExtension("className")).getACLList());
			} catch (CoreException e) {
				logger.error(e, e);
			}
		}
		return items;
	}

	/**
	 * The share mode of the library and, for the ACL mode, the users and groups checked.
	 */
	public static class ShareDialog extends Dialog {

		private IShareableLibrary library;
		private List<IACLItem> items;
		/**
		 * One radio per share mode, in display order: 0 not shared, 1 everybody, 2 the checked
		 * users and groups.
		 */
		private Button[] modes = new Button[3];
		private CheckboxTreeViewer tree;

		public ShareDialog(Shell shell, IShareableLibrary library, List<IACLItem> items) {
			super(shell);
			this.library = library;
			this.items = items;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(MessageService.share_library + " " + library.getLabel());
		}

		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, MessageService.share, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}

		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(1, false));
			String[] labels = { MessageService.sharing_no, MessageService.sharing_all, MessageService.sharing_acl };
			for (int i = 0; i < 3; i++) {
				modes[i] = new Button(area, SWT.RADIO);
				modes[i].setText(labels[i]);
				// Maps the radio index to the stored share code: index 0 is checked for code 0,
				// index 1 for code 2, index 2 for code 1; a library with any other code gets no
				// radio checked.
				modes[i].setSelection(library.getShare() == (i == 0 ? 0 : i == 1 ? 2 : 1));
			}
			tree = new CheckboxTreeViewer(area, SWT.BORDER);
			tree.getControl().setLayoutData(new GridData(300, 200));
			tree.setLabelProvider(new LabelProvider() {
				public String getText(Object element) {
					String id = ((IACLItem) element).getId();
					// Shows the part of the id after the last colon, e.g. "group:friends" shows
					// "friends"; an id with no colon gives index -1 + 1 = 0 and is shown whole.
					return id.substring(id.lastIndexOf(':') + 1);
				}
			});
			tree.setContentProvider(new ITreeContentProvider() {
				public Object[] getElements(Object input) {
					return items.toArray();
				}

				public Object[] getChildren(Object element) {
					// Only an ACLEntry with a non-null member list has children; every other item
					// is a leaf.
					return element instanceof ACLEntry && ((ACLEntry) element).getMembers() != null ? ((ACLEntry) element)
							.getMembers().toArray() : new Object[0];
				}

				public Object getParent(Object element) {
					return null;
				}

				public boolean hasChildren(Object element) {
					// Answers by building the child array and checking whether it is empty.
					return getChildren(element).length > 0;
				}

				public void dispose() {
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}
			});
			tree.setInput(items);
			tree.expandAll();
			// Items equal to entries of the library's current ACL start checked; the checks are
			// read back only in okPressed.
			tree.setCheckedElements(library.getACL().toArray());
			return area;
		}

		protected void okPressed() {
			// Everybody stores code 2 and copies every provider item into the ACL, ignoring the
			// checks; the ACL mode stores code 1 with every checked item, members of entries
			// included; otherwise code 0 and an empty ACL.
			if (modes[1].getSelection()) {
				library.setShare(2);
				library.setACL(new ArrayList<IACLItem>(items));
			} else if (modes[2].getSelection()) {
				library.setShare(1);
				List<IACLItem> acl = new ArrayList<IACLItem>();
				for (Object checked : tree.getCheckedElements())
					acl.add((IACLItem) checked);
				library.setACL(acl);
			} else {
				library.setShare(0);
				library.setACL(new ArrayList<IACLItem>());
			}
			// The library is changed before the dialog closes; Cancel leaves it untouched, as only
			// this method writes to it.
			super.okPressed();
		}
	}
}
