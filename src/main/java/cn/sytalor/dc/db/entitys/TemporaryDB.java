/*
 * Plain getter/setter holder for one message waiting to be resent. It carries what is needed to
 * rebuild and send the message: its type, recipient, content or file path, media length, optional
 * group details, the packet_id of its stored chat row and optional service fields.
 */
package cn.sytalor.dc.db.entitys;

/**
 * 离线时待重发的一条消息（聊天界面内存中的重发队列，不存数据库）
 */
public class TemporaryDB {

	/**消息类别：Text、Case、Picture、Voice、Video*/
	private String sendType;
	/**接收者jid*/
	private String userId;
	/**文本内容或本地文件路径*/
	private String data;
	/**语音、视频的时长*/
	private String dataLtngth;
	private String roomName;
	private String roomJid;
	/**聊天记录的packet_id*/
	private String dbId;
	private String serviceId;
	private String serviceType;

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDataLtngth() {
		return dataLtngth;
	}

	public void setDataLtngth(String dataLtngth) {
		this.dataLtngth = dataLtngth;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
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
}
