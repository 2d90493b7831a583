/*
 * Pages through one user's health alarm records between two times. The constructor fills the user
 * and time range in HealthAlarmBody, then sets the paging fields inherited from BaseBody, and the
 * response returns ZztjAlarmInfo entries.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.db.entitys.ZztjAlarmInfo;

import java.util.List;

/**
 * 获取单个用户健康预警信息
 * 
 */
public class GetHealthAlarmMessage extends BaseMessage {

	public static final String URL = "/chims/servlet/doctorSearchAlarmDataList";
	private HealthAlarmBody body;

	/**
	 * pageSize and pageNum are assigned after the body is built, because HealthAlarmBody's
	 * constructor takes only the user and the time range.
	 */
	public GetHealthAlarmMessage(String userId, String beginTime,
			String endTime, int pageSize, int pageNum) {
		body = new HealthAlarmBody(userId, beginTime, endTime);
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	private class HealthAlarmBody extends BaseBody {
		String userId;
		String beginTime;
		String endTime;

		public HealthAlarmBody(String userId, String beginTime, String endTime) {
			this.userId = userId;
			this.beginTime = beginTime;
			this.endTime = endTime;
		}
	}

	public static class HealthAlarmResponse extends ResponseBase {
		private List<ZztjAlarmInfo> list;

		public List<ZztjAlarmInfo> getList() {
			return list;
		}

		public void setList(List<ZztjAlarmInfo> list) {
			this.list = list;
		}
	}
}
