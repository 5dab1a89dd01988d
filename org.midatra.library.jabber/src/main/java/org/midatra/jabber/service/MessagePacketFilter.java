/*
 * Accepts only Message packets whose body is present and, after trimming, does not begin with "<",
 * so " <cmd/>" is rejected and "hello" passes.
 */
package org.midatra.jabber.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessagePacketFilter implements PacketFilter {

	public boolean accept(Packet packet) {
		if(packet instanceof Message) {
			String body = ((Message) packet).getBody();
			if(body == null)
				return false;
			if(body.trim().startsWith("<"))
				return false;
			return true;
		}
		return false;
	}

}
