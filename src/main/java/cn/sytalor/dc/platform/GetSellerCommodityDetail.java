/*
 * Requests a seller commodity's details in view or edit mode. It reads back the base record, its
 * attributes, its specifications, and its header and detail images. Which attribute list is filled
 * depends on the type sent. CommodityVersionList is Parcelable so specifications can pass between
 * screens, and it is also the shape sent when saving.
 */
package cn.sytalor.dc.platform;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sytalor.dc.platform.bean.AttributeClass;
import cn.sytalor.dc.platform.bean.Path;

import java.util.List;

/**
 * 描述：查询卖家一件商品的详情。type："1" 查看（GoodInfoActivity），"2" 编辑（EditGoodActivity）。
 */
public class GetSellerCommodityDetail extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/getSellerCommodityDetail";

	private RequstBody body;

	public GetSellerCommodityDetail(String commodityId, String type) {
		body = new RequstBody(commodityId, type);
	}

	private class RequstBody {
		private String commodityId;
		private String type;

		public RequstBody(String commodityId, String type) {
			this.commodityId = commodityId;
			this.type = type;
		}
	}

	/**
	 * 商品详情应答。查看时属性在attributesList（只有商品已选的属性值），
	 * 编辑时在attributesAllList（类目的全部属性，已选的值status为1）。
	 */
	public static class ResponseCommodityDetail {
		private CommodityDetails commodityDetails;
		private List<AttributeClass> attributesAllList;
		private List<AttributeClass> attributesList;
		/** 商品规格 */
		private List<CommodityVersionList> commodityVersionList;
		/** 商品头部图片 */
		private List<Path> pathList;
		/** 详情图片 */
		private List<Path> pathDetailList;

		public CommodityDetails getCommodityDetails() {
			return commodityDetails;
		}

		public List<AttributeClass> getAttributesAllList() {
			return attributesAllList;
		}

		public List<AttributeClass> getAttributesList() {
			return attributesList;
		}

		public List<CommodityVersionList> getCommodityVersionList() {
			return commodityVersionList;
		}

		public List<Path> getPathList() {
			return pathList;
		}

		public List<Path> getPathDetailList() {
			return pathDetailList;
		}
	}

	/**
	 * 商品的基本信息
	 */
	public static class CommodityDetails {
		private String name;
		private String code;
		private String categoryId;
		private int warnStockQuantity;
		/**
		 * Prices are doubles, so values such as 19.9 are binary approximations and should be
		 * formatted before display.
		 */
		private double currentPrice;
		private double originalPrice;
		/** 温馨提示 */
		private String introduction;
		private int stockQuantity;
		/** 1 上架，0 下架 */
		private int status;
		/** 是否可绑定 */
		private int boundable;
		private String details;

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}

		public String getCategoryId() {
			return categoryId;
		}

		public int getWarnStockQuantity() {
			return warnStockQuantity;
		}

		public double getCurrentPrice() {
			return currentPrice;
		}

		public double getOriginalPrice() {
			return originalPrice;
		}

		public String getIntroduction() {
			return introduction;
		}

		public int getStockQuantity() {
			return stockQuantity;
		}

		public int getStatus() {
			return status;
		}

		public int getBoundable() {
			return boundable;
		}

		public String getDetails() {
			return details;
		}
	}

	/**
	 * 商品的一个规格（颜色尺码、型号、库存、价格）。
	 * Parcelable：在AddGoodInfoActivity与商品编辑界面之间传递；也随SaveSellerCommodityDetail发出。
	 */
	public static class CommodityVersionList implements Parcelable {
		/** 颜色和尺码 */
		private String type;
		/** 型号 */
		private String model;
		private int stockQuantity;
		private double price;

		/**
		 * This is the only constructor, and CREATOR rebuilds instances through it. Its parameter
		 * order must therefore stay type, model, stockQuantity, price.
		 */
		public CommodityVersionList(String type, String model, int stockQuantity, double price) {
			this.type = type;
			this.model = model;
			this.stockQuantity = stockQuantity;
			this.price = price;
		}

		public String getType() {
			return type;
		}

		public String getModel() {
			return model;
		}

		public int getStockQuantity() {
			return stockQuantity;
		}

		public double getPrice() {
			return price;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(type);
			dest.writeString(model);
			dest.writeInt(stockQuantity);
			dest.writeDouble(price);
		}

		public static final Parcelable.Creator<CommodityVersionList> CREATOR = new Parcelable.Creator<CommodityVersionList>() {
			public CommodityVersionList createFromParcel(Parcel in) {
				// Java evaluates arguments left to right, so the two readString calls yield type
				// and then model, matching the write order. Swapping the parameters would silently
				// exchange type and model.
				return new CommodityVersionList(in.readString(), in.readString(), in.readInt(), in.readDouble());
			}

			// The platform calls this to size the array when a list of specifications is
			// unparcelled.
			public CommodityVersionList[] newArray(int size) {
				return new CommodityVersionList[size];
			}
		};
	}
}
