/*
 * Accepts only Message packets whose body starts with "<", rejecting plain chat text, empty bodies
 * and any other packet type.
 */
package org.midatra.jabber.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class CommandPacketFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {

		if (packet instanceof Message) {
			String body = ((Message) packet).getBody();
			if (body != null && body.startsWith("<")) {
				return true;
			}
		}

		return false;
	}

}
