/*
 * Accepts only a JoinMucResponseIq whose packet ID equals that of the request IQ passed to the
 * constructor.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class JoinMucResponseIqFilter implements PacketFilter {
	private IQ iq;

	public JoinMucResponseIqFilter(IQ _src) {
		iq = _src;
	}

	@Override
	public boolean accept(Packet packet) {
		return packet instanceof JoinMucResponseIq
				&& packet.getPacketID().equals(iq.getPacketID());
	}

}
