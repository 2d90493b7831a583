/*
 * Replaces the scheduled doctors for one service, date and time slot with the given list, the
 * counterpart of GetGroupMembersInfo. The reply's flag reports whether the save worked.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.DutyDcInfoBean;

import java.util.ArrayList;

/**
 * 描述：保存某项服务某日某时段的排班医生；空列表表示清空该时段
 */
public class SaveRegInfo extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/saveRegInfoList";

	private RequestBody body;

	/**
	 * @param type 服务编码
	 * @param regDate 日期 yyyy-MM-dd
	 * @param timeFlag 时段 "1"/"2"/"3"
	 * @param list 该时段的全部排班医生
	 */
	public SaveRegInfo(String type, String regDate, String timeFlag, ArrayList<DutyDcInfoBean> list) {
		body = new RequestBody(type, regDate, timeFlag, list);
	}

	private class RequestBody {
		private String type;
		private String regDate;
		private String timeFlag;
		/**
		 * The list is held by reference, not copied, so any change made to it before sending
		 * changes what goes out.
		 */
		private ArrayList<DutyDcInfoBean> list;

		public RequestBody(String type, String regDate, String timeFlag, ArrayList<DutyDcInfoBean> list) {
			this.type = type;
			this.regDate = regDate;
			this.timeFlag = timeFlag;
			this.list = list;
		}
	}

	/**
	 * flag "0" 为保存成功，否则 reason 为失败原因
	 */
	public static class SaveRegInfoResponse extends ResponseBase {
		/**
		 * This is text, so compare it with "0" rather than with the number 0.
		 */
		private String flag;

		public String getFlag() {
			return flag;
		}
	}
}
