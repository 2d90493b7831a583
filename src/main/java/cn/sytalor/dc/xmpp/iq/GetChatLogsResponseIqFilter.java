/*
 * Accepts only a GetChatLogsResponseIq whose packet ID equals the ID of the IQ given to the
 * constructor, which ties each reply to its own request.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 根据时间启动获取聊天记录的filter
 */
public class GetChatLogsResponseIqFilter implements PacketFilter {
	private IQ iq;

	public GetChatLogsResponseIqFilter(IQ _src) {
		iq = _src;
	}

	@Override
	public boolean accept(Packet packet) {
		return packet instanceof GetChatLogsResponseIq
				&& packet.getPacketID().equals(iq.getPacketID());
	}

}
