/*
 * Lets the user choose one of the library wizards contributed to an extension point, then opens
 * it. The contributions arrive as a key-to-label table that fills a modal chooser. After the
 * chooser closes, the key of the picked row goes to a platform helper that instantiates the
 * contribution's class, and a non-null result is shown in a wizard dialog.
 */
package org.midatra.commands.wizards.library;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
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
import org.midatra.libraries.common.AbstractLibraryWizard;
import org.midatra.utils.PlatformUtils;
import org.midatra.utils.WindowUtils;

public class NewLibraryHandler extends AbstractHandler {
	Logger logger = Logger.getLogger(NewLibraryHandler.class);
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		Hashtable<String, String> items = PlatformUtils.getExtentionPointItems("org.midatra.libraryWizards");
		NewLibraryDialog nld = new NewLibraryDialog(window.getShell());
		nld.setItems(items);
		// open blocks until the chooser closes, so the selection is read only afterwards; it stays
		// null on cancel or when OK is pressed with no row selected.
		nld.open();
		Object o = PlatformUtils.createExecutable("org.midatra.libraryWizards", nld.getSelection(),  "className");
		AbstractLibraryWizard wizard = null;
		if (o != null)
		{
			wizard = (AbstractLibraryWizard)o;
			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
			dialog.open();
		}	
		return null;
	}
	
	
	/**
	 * Chooser with one row per contribution; setItems must be called before open, since
	 * createDialogArea iterates that table.
	 */
	public class NewLibraryDialog extends Dialog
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

		protected NewLibraryDialog(Shell shell) {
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
				// The label is shown while the key is kept as row data, so okPressed can hand back
				// the key rather than the label.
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
				// The table is single-selection, so the first selected row is the only choice.
				this.selection = (String)selection[0].getData();
			}
		    super.okPressed();
		}
	}

}
