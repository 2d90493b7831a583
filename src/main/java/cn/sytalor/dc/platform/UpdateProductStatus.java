/*
 * Builds one request that puts packages on sale, takes them off, or deletes them, depending on
 * flag, for the ids in the comma-separated string. The reply's code and reason are read back
 * through UpOrDownPackageResponse.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：服务套餐上架(1)、下架(2)或删除(3)。ids为套餐id，以逗号分隔。
 * 应答code："1" 操作被拒绝（reason说明原因），其他非空值为成功。
 */
public class UpdateProductStatus extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/delOrUpDownServicePackage";

	private RequstBody body;

	public UpdateProductStatus(String ids, int flag) {
		body = new RequstBody(ids, flag);
	}

	private class RequstBody {
		private String ids;
		private int flag;

		public RequstBody(String ids, int flag) {
			this.ids = ids;
			this.flag = flag;
		}
	}

	public static class UpOrDownPackageResponse {
		private String code;
		private String reason;

		public String getCode() {
			return code;
		}

		public String getReason() {
			return reason;
		}
	}
}
