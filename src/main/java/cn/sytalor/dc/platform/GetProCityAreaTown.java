/*
 * Sends a region code and reads back the regions one level below it. Each region comes back as a
 * code and name, and that code can serve as the next request's code.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：获取某个地区代码下一级的地区列表（"0086"为全国的省份）。
 * 应答中的地区数组由GsonUtil.jsonArray2List按AreaClass读取。
 */
public class GetProCityAreaTown extends BaseMessage {
	public static final String ADDRESS = "/chims/servlet/getProCityAreaTown";

	/**
	 * Typed as Object, though the only value ever assigned to it is a RequstBody.
	 */
	private Object body;

	public GetProCityAreaTown(String code) {
		body = new RequstBody(code);
	}

	private class RequstBody {
		private String code;

		public RequstBody(String code) {
			this.code = code;
		}
	}

	public static class AreaClass {
		private String code;
		private String name;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
