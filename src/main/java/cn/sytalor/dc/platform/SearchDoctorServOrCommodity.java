/*
 * Builds a paged query for the items a doctor can put into a package, and describes each item of
 * the reply. The constructor puts the doctor id into a RequstBody, then sets the paging fields
 * that body inherits from BaseBody, so one object carries both the filter and the page.
 * ServiceAndCommodityClass is one row of the reply. Its commodityVersionBeans list gives each
 * variant its own id, model, type and price, alongside the item's own price.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：分页查询医生可放进套餐的服务(type 3)与商品(type 2，带各规格)。
 * 应答中的数组由GsonUtil.jsonArray2List按ServiceAndCommodityClass读取。
 */
public class SearchDoctorServOrCommodity extends BaseMessage {
	public static final String ADDRESS = "/chims/servlet/searchDoctorServOrCommodity";

	private RequstBody body;

	public SearchDoctorServOrCommodity(String doctorId, int pageSize, int pageNum) {
		body = new RequstBody(doctorId);
		// pageSize and pageNum belong to BaseBody and are assigned after construction because
		// RequstBody's constructor takes only the doctor id.
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	private class RequstBody extends BaseBody {
		private String doctorId;

		public RequstBody(String doctorId) {
			this.doctorId = doctorId;
		}
	}

	/**
	 * 一项服务或一件商品
	 */
	public static class ServiceAndCommodityClass {
		private String id;
		private String name;
		private double price;
		/** 2 商品，3 服务 */
		private int type;
		/** 商品的规格（服务没有） */
		private List<CommodityVersionBean> commodityVersionBeans;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public double getPrice() {
			return price;
		}

		public int getType() {
			return type;
		}

		public List<CommodityVersionBean> getCommodityVersionBeans() {
			return commodityVersionBeans;
		}
	}

	/**
	 * 商品的一个规格
	 */
	public static class CommodityVersionBean {
		private String id;
		private String model;
		private String type;
		private double price;

		public String getId() {
			return id;
		}

		public String getModel() {
			return model;
		}

		public String getType() {
			return type;
		}

		public double getPrice() {
			return price;
		}
	}
}
