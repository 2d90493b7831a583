/*
 * Requests one service package by id and reads back its full record: prices, validity, status,
 * images, included services and service area. The included services reuse
 * NewOrUpdateDoctorProduct.ServiceInfoBean, so a record read here has the same item shape as one
 * that is saved.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：查询一个服务套餐的详情（编辑已下架套餐、查看已上架套餐）。
 */
public class GetServicePackageInfo extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/getServicePackageInfo";

	private RequstBody body;

	/**
	 * The id is sent unchecked, so a null or empty id goes out as is.
	 */
	public GetServicePackageInfo(String id) {
		body = new RequstBody(id);
	}

	private class RequstBody {
		private String id;

		public RequstBody(String id) {
			this.id = id;
		}
	}

	public static class ServicePackageInfoResponse {
		private ServicePackageInfoBean servicePackageInfo;

		public ServicePackageInfoBean getServicePackageInfo() {
			return servicePackageInfo;
		}
	}

	/**
	 * 套餐详情：字段与保存时NewOrUpdateDoctorProduct发出的相同
	 */
	public static class ServicePackageInfoBean {
		private String id;
		private String name;
		private String code;
		private String uuid;
		private double price;
		private double oriPrice;
		/** 有效期，月 */
		private int validMonth;
		private String description;
		private String seller;
		/** "1" 上架，"2" 下架 */
		private String status;
		/** 套餐头部图片 */
		private List<Path> pics;
		/** 套餐包含的服务 */
		private ArrayList<NewOrUpdateDoctorProduct.ServiceInfoBean> list;
		/** 服务区域 */
		private AddressData addressDateArgs;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}

		public String getUuid() {
			return uuid;
		}

		public double getPrice() {
			return price;
		}

		public double getOriPrice() {
			return oriPrice;
		}

		public int getValidMonth() {
			return validMonth;
		}

		public String getDescription() {
			return description;
		}

		public String getSeller() {
			return seller;
		}

		public String getStatus() {
			return status;
		}

		public List<Path> getPics() {
			return pics;
		}

		public ArrayList<NewOrUpdateDoctorProduct.ServiceInfoBean> getList() {
			return list;
		}

		public AddressData getAddressDateArgs() {
			return addressDateArgs;
		}
	}
}
