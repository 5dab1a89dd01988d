package org.midatra.jabber.chat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.jivesoftware.smack.packet.Message;
import org.midatra.jabber.Messages;
import org.midatra.jabber.service.JabberService;

/**
 * The chat with one friend, whose bare JID is the view's secondary id: the messages received and
 * sent, and a field whose text is sent on Enter.
 */
public class ChatView extends ViewPart {

	private Text history;

	private Text input;

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		history = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		history.setLayoutData(new GridData(GridData.FILL_BOTH));
		input = new Text(parent, SWT.SINGLE | SWT.BORDER);
		input.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		input.addListener(SWT.DefaultSelection, e -> send());
		setPartName(Messages.chat + " " + getFriend());
	}

	/**
	 * The bare JID of the friend.
	 */
	public String getFriend() {
		return getViewSite().getSecondaryId();
	}

	public String getHistory() {
		return history.getText();
	}

	public void setFocus() {
		input.setFocus();
	}

	private void append(String from, String text) {
		history.append(from + ": " + text + "\n");
	}

	/**
	 * Shows a message of the friend; it may come from any thread.
	 */
	public void messageReceived(final Message message) {
		Display.getDefault().asyncExec(() -> {
			if (!history.isDisposed())
				append(getFriend(), message.getBody());
		});
	}

	/**
	 * Sends the text typed to the friend and shows it.
	 */
	public void send() {
		String text = input.getText();
		if (text.trim().length() == 0)
			return;
		JabberService.getInstance().send(getFriend(), text);
		append(Messages.me, text);
		input.setText("");
	}
}
