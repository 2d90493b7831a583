/*
 * Builds a GET IQ for the list of chat rooms of the current user. The payload is an empty query
 * element in this namespace.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

public class GetMyMucsRequestIq extends IQ {
   public static final String NAMESPACE = "cn.sytalor.openfire.GetMyMucsIq";
   public static final String ELEMENT = "query";
   private String query = "";

   public GetMyMucsRequestIq() {
       super();
       this.setType(IQ.Type.GET);
   }

   public String getQuery() {
       return this.query;
   }

   public void setQuery(String query) {
       this.query = query;
   }

   @Override
   public String getChildElementXML() {
       StringBuilder buf = new StringBuilder();
       // The output is always <query xmlns="cn.sytalor.openfire.GetMyMucsIq" />, self-closed with
       // no children.
       buf.append("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" />");
       return buf.toString();
   }

}
