/*
 * Requests the system configuration. No constructor is declared, so an instance carries only what
 * BaseMessage supplies. The reply holds two lists: device accounts per service, and server
 * settings as key/value pairs. A caller must pick entries out of each list itself, because no
 * lookup is provided here.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：获取系统配置（对讲账号、XMPP/SIP/文件服务器地址）。
 * Reply-only message: the request carries nothing beyond what BaseMessage supplies.
 */
public class GetAllConfigs extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/getAllConfigsServlet";

	public static class GetAllConfigsResponse {
		private List<Account> accounts;
		private List<ServerConfig> serverConfigs;

		public List<Account> getAccounts() {
			return accounts;
		}

		public void setAccounts(List<Account> accounts) {
			this.accounts = accounts;
		}

		public List<ServerConfig> getServerConfigs() {
			return serverConfigs;
		}

		public void setServerConfigs(List<ServerConfig> serverConfigs) {
			this.serverConfigs = serverConfigs;
		}
	}

	/**
	 * 某项服务（如"talkback"）为某个用户账号分配的设备账号和密码
	 */
	public static class Account {
		/**
		 * This code pairs the entry with a service. registerAccount is the user account that the
		 * device account and password were issued to.
		 */
		private String serviceCode;
		private String registerAccount;
		private String deviceAccount;
		private String devicePassword;

		public String getServiceCode() {
			return serviceCode;
		}

		public void setServiceCode(String serviceCode) {
			this.serviceCode = serviceCode;
		}

		public String getRegisterAccount() {
			return registerAccount;
		}

		public void setRegisterAccount(String registerAccount) {
			this.registerAccount = registerAccount;
		}

		public String getDeviceAccount() {
			return deviceAccount;
		}

		public void setDeviceAccount(String deviceAccount) {
			this.deviceAccount = deviceAccount;
		}

		public String getDevicePassword() {
			return devicePassword;
		}

		public void setDevicePassword(String devicePassword) {
			this.devicePassword = devicePassword;
		}
	}

	/**
	 * 一条服务器配置，value均为文本（端口也是）
	 */
	public static class ServerConfig {
		/**
		 * This is the setting's name. Its value is kept as a String, so the caller must parse it
		 * wherever a number such as a port is needed.
		 */
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
