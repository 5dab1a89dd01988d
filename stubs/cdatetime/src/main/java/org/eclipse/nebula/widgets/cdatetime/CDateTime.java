package org.eclipse.nebula.widgets.cdatetime;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * Stand-in for Nebula's CDateTime (served by no registry), with the members EditWindowSingle calls:
 * an SWT DateTime that edits the date, or the time when the style holds TIME_MEDIUM.
 */
public class CDateTime extends Composite {

	/** the style bit that asks for the time */
	public static final int TIME_MEDIUM = 1 << 24;

	private DateTime widget;

	private boolean time;

	public CDateTime(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		setLayout(new FillLayout());
		time = (style & TIME_MEDIUM) != 0;
		widget = new DateTime(this, time ? SWT.TIME : SWT.DATE | SWT.DROP_DOWN);
	}

	public void setSelection(Date date) {
		if (date == null)
			return;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (time)
			widget.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		else
			widget.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public Date getSelection() {
		Calendar calendar = Calendar.getInstance();
		if (time) {
			calendar.set(Calendar.HOUR_OF_DAY, widget.getHours());
			calendar.set(Calendar.MINUTE, widget.getMinutes());
			calendar.set(Calendar.SECOND, widget.getSeconds());
		} else {
			calendar.set(widget.getYear(), widget.getMonth(), widget.getDay());
		}
		return calendar.getTime();
	}
}
