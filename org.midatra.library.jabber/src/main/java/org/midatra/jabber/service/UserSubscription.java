/*
 * Answers roster subscription requests by asking the user. A Presence of type subscribe opens an
 * authorization dialog on the display thread; OK sends a subscribed presence back to the
 * requester, any other result sends unsubscribed. Whatever the answer, a second dialog then offers
 * to add the requester to the roster. All other presence types are ignored.
 */
package org.midatra.jabber.service;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.midatra.gui.windows.jabber.add.JabberAddDialog;
import org.midatra.gui.windows.jabber.authorize.JabberAuthorizeDialog;

public class UserSubscription implements PacketListener{

	private static Logger logger = Logger.getLogger(UserSubscription.class);

	public void processPacket(Packet packet) {
		// The cast holds only because JabberService registers this listener with
		// PacketTypeFilter(Presence.class).
		final Presence presence = (Presence) packet; // We can safely cast 
        final String from = presence.getFrom(); 
        // We only want to deal with subscription 
        if(presence.getType() == Presence.Type.subscribe) { 
        	if(logger.isDebugEnabled()) {
        		logger.debug("Ask authorization");
        	}
        	// asyncExec queues the dialogs on the display thread and returns at once, so the
        	// packet thread is not held while the user decides.
        	Display.getDefault().asyncExec(new Runnable() {
        		public void run() {
                	JabberAuthorizeDialog jabberAuthorizeDialog = new JabberAuthorizeDialog(null, from);
                	if( jabberAuthorizeDialog.open() == Dialog.OK) {
                		Presence newPresence; 
                		newPresence = new Presence(Presence.Type.subscribed); 
                		newPresence.setTo(presence.getFrom());             
                		// Send an authorisation
                		try {
							// getConnection throws if the link closed while the dialog was open;
							// the reply is then not sent and the error is only logged.
							JabberService.getInstance().getConnection().sendPacket(newPresence);
						} catch (Exception e) {
							logger.error(e,e);
						}
                	}else{
                		Presence newPresence = new Presence(Presence.Type.unsubscribed); 
                		newPresence.setTo(presence.getFrom());             
                		// Send a refusal
                		try {
							JabberService.getInstance().getConnection().sendPacket(newPresence);
						} catch (Exception e) {
							logger.error(e,e);
						}     
                	}
                	// Shown after either answer, so a refused requester can still be added.
                	JabberAddDialog jabberAddDialog = new JabberAddDialog(null, from);
                	if( jabberAddDialog.open() == Dialog.OK) {
                		try {
							// The address serves as both the entry's address and its name, and
							// null means the entry is placed in no group.
							JabberService.getInstance().getConnection().getRoster().createEntry(from, from, null);
						} catch (XMPPException e) {
							logger.error(e,e);
						} catch (Exception e) {
							logger.error(e,e);
						}
                	}
        		}        		
        	});        	
        } 		
	}
}
