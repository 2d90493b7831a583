/*
 * Fetches alarm records for several users in one request by sending a list of maps built by the
 * caller. The body keeps that exact list reference, and the response returns ZztjAlarmInfo
 * entries.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.db.entitys.ZztjAlarmInfo;

import java.util.List;
import java.util.Map;

/**
 * 获取多个用户健康预警信息
 * 
 */
public class GetHealthFriendAlarmMessage extends BaseMessage {

	public static final String ADDRESS = "/chims/servlet/doctorSearchFriendAlarmDataList";
	private HealthFriendAlarmBody body;

	public GetHealthFriendAlarmMessage(List<Map<String, Object>> list) {
		body = new HealthFriendAlarmBody(list);
	}

	private class HealthFriendAlarmBody extends BaseBody {
		/**
		 * Stored without copying, and nothing here checks the keys or values of its maps.
		 */
		List<Map<String, Object>> list;

		public HealthFriendAlarmBody(List<Map<String, Object>> list) {
			this.list = list;
		}
	}

	public static class HealthFriendAlarmResponse extends ResponseBase {
		private List<ZztjAlarmInfo> list;

		public List<ZztjAlarmInfo> getList() {
			return list;
		}

		public void setList(List<ZztjAlarmInfo> list) {
			this.list = list;
		}
	}
}
