package cn.sytalor.dc.xmpp;

/**
 * XMPP服务器的连接状态监听
 */
public interface XMPPConnectionStatusListener {
	
	/**
	 * Status codes passed as connectedStatus; only DISCONNECTED is negative.
	 */
	int DISCONNECTED = -1;
	
	int CONNECTED = 0;
	
	int CONNECTING = 1;

	int OTHER_LOGIN = 2;
	
	/**
	 * @param connectedStatus 见以上常量
	 * @param detail 详细信息
	 */
	void onConnectionStatusChanged(int connectedStatus, String detail);
}
