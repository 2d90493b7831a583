/*
 * Matches the reply to one sent IQ: a packet is accepted only if it was parsed as
 * SearchMucResponseIq and its packet ID equals that of the request given to the constructor.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 搜索MUCIq的回执包过滤器
 */
public class SearchMucResponseIqFilter implements PacketFilter {
	
	private IQ srcIq;
	
	public SearchMucResponseIqFilter (IQ _src) {
		this.srcIq = _src;
	}

	@Override
	public boolean accept(Packet packet) {
		return (packet instanceof SearchMucResponseIq) && packet.getPacketID().equals(srcIq.getPacketID());
	}

}
