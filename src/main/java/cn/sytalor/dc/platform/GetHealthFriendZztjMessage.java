/*
 * Fetches check data for several users by sending a caller-built list of maps as-is in the body to
 * the doctorSearchFriendDataList path. The response returns ZztjEntity records.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.db.entitys.ZztjEntity;

import java.util.List;
import java.util.Map;

/**
 * 获取多用户的现在体检信息
 * 
 */
public class GetHealthFriendZztjMessage extends BaseMessage {

	public static final String ADDRESS = "/chims/servlet/doctorSearchFriendDataList";
	private HealthFriendZztjBody body;

	public GetHealthFriendZztjMessage(List<Map<String, Object>> list) {
		body = new HealthFriendZztjBody(list);
	}

	private class HealthFriendZztjBody extends BaseBody {

		/**
		 * Held by reference, so later changes to the caller's list are visible through this field.
		 */
		List<Map<String, Object>> list;

		public HealthFriendZztjBody(List<Map<String, Object>> list) {
			this.list = list;
		}
	}

	public static class HealthFriendZztjResponse extends ResponseBase {
		private List<ZztjEntity> list;

		public List<ZztjEntity> getList() {
			return list;
		}

		public void setList(List<ZztjEntity> list) {
			this.list = list;
		}
	}
}
