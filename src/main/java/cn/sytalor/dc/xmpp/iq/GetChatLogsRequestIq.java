/*
 * Builds a GET IQ that asks the server for stored chat messages before or after a time point, for
 * one or more pairs of chat participants. The constructor stores five values as given.
 * getChildElementXML turns them into one query element holding escaped scalar children, a fixed
 * limit and a chatUsers list. The reply type GetChatLogsResponseIq uses this same namespace
 * string.
 */
package cn.sytalor.dc.xmpp.iq;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

//根据时间获取消息记录requestIQ
public class GetChatLogsRequestIq extends IQ {
    public static final String NAMESPACE = "cn.sytalor.openfire.GetChatLogsRequestIq";
    public static final String ELEMENT = "query";
    public static final String TIMEPOINT = "timePoint";
    public static final String BEFOREFLAG = "beforeFlag";
    public static final String SERVICELOGID = "serviceLogId";
    public static final String SERVICETYPE = "serviceType";
    public static final String LIMIT = "limit";
    public static final String CHATUSERS = "chatUsers";
    public static final String CHAT = "chat";
	private String lastTime;
	private String beforeFlag;
	private String serviceId;
	private String serviceType;
	
	// 要获取其聊天记录的聊天人list，【指明了服务信息】
	private ArrayList<HashMap<String, Object>> arrayList;
	public ArrayList<HashMap<String, Object>> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<HashMap<String, Object>> arrayList) {
		this.arrayList = arrayList;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public String getBeforeFlag() {
		return beforeFlag;
	}
	public void setBeforeFlag(String beforeFlag) {
		this.beforeFlag = beforeFlag;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	/**
	 * Values are only escaped when getChildElementXML runs, so they may hold XML-special
	 * characters. arrayList2 must be non-null by then because its size is read.
	 */
	public GetChatLogsRequestIq(ArrayList<HashMap<String, Object>> arrayList2,String lastTime,String beforeFlag,String serviceId,String serviceType){
		super();
		this.setType(IQ.Type.GET);
		this.lastTime = lastTime;
		this.beforeFlag = beforeFlag;
		this.serviceId = serviceId;
		this.serviceType = serviceType;
		this.arrayList = arrayList2;
	}
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
        buf.append("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >");
        buf.append("<"+TIMEPOINT+">"+StringUtils.escapeForXML(lastTime)+"</" + TIMEPOINT + ">");
        buf.append("<"+BEFOREFLAG+">"+StringUtils.escapeForXML(beforeFlag)+"</" + BEFOREFLAG + ">");
        // The serviceId value is written under the serviceLogId tag; there is no element named
        // serviceId.
        buf.append("<"+SERVICELOGID+">"+StringUtils.escapeForXML(serviceId)+"</" + SERVICELOGID + ">");
        buf.append("<"+SERVICETYPE+">"+StringUtils.escapeForXML(serviceType)+"</" + SERVICETYPE + ">");
        // The limit is always 50 whatever the fields hold, and there is no field or setter for it.
        buf.append("<"+LIMIT+">"+50+"</" + LIMIT + ">");
        // 添加聊天对象key-value
        buf.append("<"+CHATUSERS + ">");
        // A map {jid1=a@h, jid2=b@h} gives <chat jid1="a@h" jid2="b@h" />. A missing key becomes
        // the text "null" through String.valueOf, and an empty list leaves chatUsers with no
        // children.
        for (int i = 0; i < arrayList.size(); i++) {
        	buf.append("<" +CHAT+" jid1=\""+StringUtils.escapeForXML(String.valueOf(arrayList.get(i).get("jid1")))+"\" jid2=\""+StringUtils.escapeForXML(String.valueOf(arrayList.get(i).get("jid2")))+"\" />");
		}
        buf.append("</" + CHATUSERS + ">");
        buf.append("</" + ELEMENT + ">");
        return buf.toString();  
	}
}
