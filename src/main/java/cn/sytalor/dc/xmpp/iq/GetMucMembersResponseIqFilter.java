/*
 * Accepts only a GetMucMembersResponseIq whose packet ID matches the request IQ passed in. Other
 * packets, and replies to other requests, are passed over.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class GetMucMembersResponseIqFilter implements PacketFilter {

    private IQ iq;

    public GetMucMembersResponseIqFilter(IQ _src) {
        iq = _src;
    }

    @Override
    public boolean accept(Packet packet) {

        return packet instanceof GetMucMembersResponseIq
                && packet.getPacketID().equals(iq.getPacketID());
    }

}
