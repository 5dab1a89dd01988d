package org.midatra.commands.media.edit.gui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the media edit dialogs: helpers laying out and filling the form's fields.
 */
public abstract class AbstractEditWindow extends Dialog {

	public AbstractEditWindow(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Gives the control the size hints, -1 for the default.
	 */
	protected void setLayout(Control control, int widthHint, int heightHint) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = widthHint;
		data.heightHint = heightHint;
		control.setLayoutData(data);
	}

	/**
	 * Fills the field, empty for no value.
	 */
	protected void setText(Text text, String value) {
		text.setText(value == null ? "" : value);
		setLayout(text, 200, -1);
	}

	/**
	 * Fills a field of several lines.
	 */
	protected void setTextMulti(Text text, String value) {
		text.setText(value == null ? "" : value);
		setLayout(text, 200, 4 * text.getLineHeight());
	}
}
