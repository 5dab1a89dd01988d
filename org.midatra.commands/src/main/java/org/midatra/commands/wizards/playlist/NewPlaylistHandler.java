/*
 * Creates a playlist for the first selected library through a wizard the user picks from those
 * contributed to an extension point. Without a selected library it shows an error and stops.
 * Otherwise the contributions, a key-to-label table, fill a modal chooser, and the key picked
 * there goes to the platform helper that instantiates the contribution's class. A non-null result
 * is cast to a playlist wizard, given the library, and opened in a wizard dialog.
 */
package org.midatra.commands.wizards.playlist;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.impl.playlist.AbstractPlaylistWizard;
import org.midatra.utils.PlatformUtils;
import org.midatra.utils.WindowUtils;

public class NewPlaylistHandler extends AbstractHandler {
	Logger logger = Logger.getLogger(NewPlaylistHandler.class);
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The checked variant throws an ExecutionException when the event carries no active
		// window.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		if (window != null)
		{
			
			List<ILibrary> libraries = PlatformUtils.getSelectedLibraries(event);
			if (libraries == null || libraries.size() < 1)
			{
				MessageDialog.openError(window.getShell(), "Error", "Please select a library first.");
				return null;
			}
			
			// When several libraries are selected, only the first is used; with two selected, the
			// playlist targets the one at index 0.
			ILibrary selectedLibrary = libraries.get(0);
			Hashtable<String, String> items = PlatformUtils.getExtentionPointItems("org.midatra.playlistWizards");
			NewPlaylistDialog npd = new NewPlaylistDialog(window.getShell());
			npd.setItems(items);
			npd.open();
			Object o = PlatformUtils.createExecutable("org.midatra.playlistWizards", npd.getSelection(),  "className");
			AbstractPlaylistWizard wizard = null;
			if (o != null)
			{
				wizard = (AbstractPlaylistWizard)o;
				// The library is handed to the wizard before the wizard dialog is created and
				// opened.
				wizard.setCurrentLibrary(selectedLibrary);
				WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
				dialog.open();
			}	
		}
		return null;
	}
	
	
	/**
	 * Modal chooser with one row per contributed playlist wizard; setItems must be called before
	 * open because createDialogArea iterates the table.
	 */
	public class NewPlaylistDialog extends Dialog
	{
		Hashtable<String, String> items = null;
		String selection = null;
	
		Table t = null;
		/**
		 * @return the selection
		 */
		public String getSelection() {
			return selection;
		}

		protected NewPlaylistDialog(Shell shell) {
			super(shell);
		}
		public void setItems(Hashtable<String, String> items) {
			this.items = items;
		}
		protected Control createDialogArea(Composite parent) {
		    Composite container = new Composite(parent, SWT.NONE);
		    container.setLayout(new FillLayout());
		    int style = SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL;
		    t = new Table(container, style);		    
		    TableColumn column = new TableColumn(t, SWT.NONE);
			column.setWidth(200);	
			for (Map.Entry<String, String> entry : items.entrySet())
			{
				TableItem ti = new TableItem(t, SWT.NONE);
				ti.setText(entry.getValue());
				// The label is displayed while the key is stored as row data, so okPressed returns
				// the key.
				ti.setData(entry.getKey());
			}
			
		    parent.pack();

			WindowUtils.center(this);
		    return parent;
		}
		protected void okPressed() {
			TableItem[] selection = t.getSelection();
			if (selection.length > 0)
			{
				// The table is single-selection, so index 0 holds the only chosen row; with none
				// selected the field stays null.
				this.selection = (String)selection[0].getData();
			}
		    super.okPressed();
		}
	}

}
