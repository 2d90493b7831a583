/*
 * Asks which doctors are scheduled for one service on one date and time slot, and reads them back
 * by name, account and code. SaveRegInfo writes the same slot with the same three keys.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：获取某项服务某日某时段（1 上午 / 2 下午 / 3 晚上）的排班医生
 */
public class GetGroupMembersInfo extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/getGroupMembersInfo";

	private RequestBody body;

	/**
	 * @param serviceCode 服务编码
	 * @param regDate 日期 yyyy-MM-dd
	 * @param timeFlag 时段 "1"/"2"/"3"
	 */
	public GetGroupMembersInfo(String serviceCode, String regDate, String timeFlag) {
		body = new RequestBody(serviceCode, regDate, timeFlag);
	}

	private class RequestBody {
		/**
		 * The serviceCode argument is stored in the field named type, not serviceCode. SaveRegInfo
		 * uses the same name for it.
		 */
		private String type;
		private String regDate;
		private String timeFlag;

		public RequestBody(String type, String regDate, String timeFlag) {
			this.type = type;
			this.regDate = regDate;
			this.timeFlag = timeFlag;
		}
	}

	public static class GroupMemberInfoResponse extends ResponseBase {
		private List<Doctormanage> list;

		public List<Doctormanage> getList() {
			return list;
		}
	}

	/**
	 * 排班中的一名医生
	 */
	public static class Doctormanage {
		private String name;
		private String account;
		private String code;

		public String getName() {
			return name;
		}

		public String getAccount() {
			return account;
		}

		public String getCode() {
			return code;
		}
	}
}
