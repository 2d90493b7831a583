/*
 * Pages through one user's check data of a chosen type between two times. The constructor fills
 * the user, type and time range in HealthZztjBody, then sets the inherited paging fields. The
 * response returns the ZztjEntity page together with alarm and normal counts and the user name.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.db.entitys.ZztjEntity;

import java.util.List;

/**
 * 获取单个用户体检信息
 * 
 */
public class GetHealthZztjMessage extends BaseMessage {

	public static final String URL = "/chims/servlet/doctorSearchDataList";
	private HealthZztjBody body;

	/**
	 * Four of the six parameters are Strings, in the order userId, zztjMessageType, beginTime,
	 * endTime. Swapping any two still compiles and silently sends the wrong request.
	 */
	public GetHealthZztjMessage(String userId, String zztjMessageType,
			String beginTime, String endTime, int pageSize, int pageNum) {
		body = new HealthZztjBody(userId, zztjMessageType, beginTime, endTime);
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	private class HealthZztjBody extends BaseBody {
		private String userId;
		private String zztjMessageType;
		private String beginTime;
		private String endTime;

		public HealthZztjBody(String userId, String zztjMessageType,
				String beginTime, String endTime) {
			this.userId = userId;
			this.zztjMessageType = zztjMessageType;
			this.beginTime = beginTime;
			this.endTime = endTime;

		}

	}

	/**
	 * alarmCount and normalCount are ints kept apart from list, so they read 0 if never set and
	 * need not match the page's size.
	 */
	public static class HealthZztjResponse extends ResponseBase {
		private int alarmCount;
		private List<ZztjEntity> list;
		private int normalCount;
		private String userName;

		public List<ZztjEntity> getList() {
			return list;
		}

		public void setList(List<ZztjEntity> list) {
			this.list = list;
		}

		public int getNormalCount() {
			return normalCount;
		}

		public void setNormalCount(int normalCount) {
			this.normalCount = normalCount;
		}

		public int getAlarmCount() {
			return alarmCount;
		}

		public void setAlarmCount(int alarmCount) {
			this.alarmCount = alarmCount;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

	}
}
