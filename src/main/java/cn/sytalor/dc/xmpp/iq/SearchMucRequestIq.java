/*
 * Builds a GET IQ whose query element, in the search namespace, carries a fixed search text for
 * the server to answer with a SearchMucResponseIq.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * 向服务器请求搜索论坛中聊天室信息
 * 
 * 搜索条件为一个固定的字符串
 */
public class SearchMucRequestIq extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "cn.sytalor.openfire.SearchMUCIQ";
	
	public SearchMucRequestIq () {
		this.setType(Type.GET);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT);
		buf.append(" xmlns=\"").append(NAMESPACE).append("\" >");
		// The search condition is this fixed string; no setter changes it.
		buf.append("c");
		buf.append("</query>");
		
		return buf.toString();
	}

}
