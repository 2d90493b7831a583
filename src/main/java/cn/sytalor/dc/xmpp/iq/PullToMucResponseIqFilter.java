/*
 * Matches the reply to one sent IQ: a packet is accepted only if it was parsed as
 * PullToMucResponseIq and its packet ID equals that of the request given to the constructor.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 论坛聊天室信息获取的回执包判断
 */
public class PullToMucResponseIqFilter implements PacketFilter {
	
	private IQ srcIq;
	
	public PullToMucResponseIqFilter (IQ _src) {
		this.srcIq = _src;
	}

	@Override
	public boolean accept(Packet packet) {
		return (packet instanceof PullToMucResponseIq) && packet.getPacketID().equals(srcIq.getPacketID());
	}

}
