/*
 * Accepts only a GetMyMucsResponseIq whose packet ID equals that of the request IQ given to the
 * constructor, which ties each reply to its request.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class GetMyMucsResponseIqFilter implements PacketFilter {

    private IQ iq;

    public GetMyMucsResponseIqFilter(IQ _src) {
        this.iq = _src;
    }

    @Override
    public boolean accept(Packet packet) {
        return packet instanceof GetMyMucsResponseIq
                && packet.getPacketID().equals(iq.getPacketID());
    }

}
