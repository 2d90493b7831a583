/*
 * Requests one page of a doctor's service packages filtered by status, optionally narrowed by a
 * keyword in the package name.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：分页查询医生的服务套餐。status："1" 已上架，"2" 已下架，"" 全部。
 */
public class GetServicePackageList extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/getServicePackageList";

	private RequstBody body;

	/**
	 * Leaves name null, so without the keyword constructor no name value is carried.
	 */
	public GetServicePackageList(String status, int pageSize, int pageNum) {
		body = new RequstBody(status);
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	/** 按套餐名中的关键字查询（套餐搜索页） */
	public GetServicePackageList(String status, String name, int pageSize, int pageNum) {
		// This call must come first because it creates body, which the next line then fills with
		// the keyword.
		this(status, pageSize, pageNum);
		body.name = name;
	}

	/**
	 * Adds status and name on top of the paging fields that come from BaseBody.
	 */
	private class RequstBody extends BaseBody {
		private String status;
		private String name;

		public RequstBody(String status) {
			this.status = status;
		}
	}

	/**
	 * 套餐列表应答
	 */
	public static class DoctorProductsByDoctorListResponse {
		private List<DoctorProductsByDoctor> list;

		public List<DoctorProductsByDoctor> getList() {
			return list;
		}
	}

	/**
	 * 列表中的一个套餐
	 */
	public static class DoctorProductsByDoctor {
		private String id;
		private String name;
		private double price;
		/** 套餐头像 */
		private String picUrl;
		/**
		 * Plain text as the reply gives it; no format is fixed here.
		 */
		private String time;
		/** "1" 已上架，"2" 已下架 */
		private String status;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public double getPrice() {
			return price;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getTime() {
			return time;
		}

		public String getStatus() {
			return status;
		}
	}
}
