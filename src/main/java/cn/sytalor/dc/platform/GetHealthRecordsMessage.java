/*
 * Pages through one user account's health records. The constructor stores the account in
 * HealthRecordsBody, then sets the inherited paging fields. Beside the HealthRecordInfo list, the
 * response adds a default user name and a validateSfzh value.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.HealthRecordInfo;

import java.util.List;

/**
 * 获得健康档案
 * 
 */
public class GetHealthRecordsMessage extends BaseMessage {

	public static final String URL = "/hrs/servlet/findUserBlListByDefault";
	private HealthRecordsBody body;

	/**
	 * Paging is set after the body is built, because the body's constructor takes only the
	 * account.
	 */
	public GetHealthRecordsMessage(String userAccount, int pageSize, int pageNum) {
		body = new HealthRecordsBody(userAccount);
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	private class HealthRecordsBody extends BaseBody {
		String userAccount;

		public HealthRecordsBody(String userAccount) {
			this.userAccount = userAccount;
		}
	}

	/**
	 * validateSfzh and defaultUserName are plain Strings that nothing here interprets. list holds
	 * only the returned page, not every record.
	 */
	public static class HealthRecordsResponse extends ResponseBase {
		private String defaultUserName;
		private List<HealthRecordInfo> list;
		private String validateSfzh;

		public String getValidateSfzh() {
			return validateSfzh;
		}

		public void setValidateSfzh(String validateSfzh) {
			this.validateSfzh = validateSfzh;
		}

		public String getDefaultUserName() {
			return defaultUserName;
		}

		public void setDefaultUserName(String defaultUserName) {
			this.defaultUserName = defaultUserName;
		}

		public List<HealthRecordInfo> getList() {
			return list;
		}

		public void setList(List<HealthRecordInfo> list) {
			this.list = list;
		}
	}
}
