/*
 * Reads the logistics companies a seller can choose from, and the entries the seller has already
 * set up. No body is declared. Both entry types are Parcelable so they can be handed to an editing
 * screen. Each writes its fields in a fixed order that its CREATOR reads back in the same order.
 */
package cn.sytalor.dc.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 卖家物流设置：全部可选物流公司（allDistributionList）和卖家已设置的物流（distributionList）。
 * 无请求参数。
 */
public class GetSellerLogisticsList extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/getDistributionList";

	/**
	 * 一家物流公司：id，类型，名称。Parcelable：以"allLogistics"列表传给编辑界面。
	 */
	public static class Logistic implements Parcelable {
		private String id;
		private String type;
		private String name;

		/**
		 * CREATOR rebuilds instances through this constructor, so the parameter order id, type,
		 * name must match the write order.
		 */
		public Logistic(String id, String type, String name) {
			this.id = id;
			this.type = type;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order is id, type, name, and the three readString calls in CREATOR rely on it.
			dest.writeString(id);
			dest.writeString(type);
			dest.writeString(name);
		}

		public static final Parcelable.Creator<Logistic> CREATOR = new Parcelable.Creator<Logistic>() {
			@Override
			public Logistic createFromParcel(Parcel source) {
				// Arguments are evaluated left to right, so the first string read becomes id and
				// the last becomes name.
				return new Logistic(source.readString(), source.readString(), source.readString());
			}

			@Override
			public Logistic[] newArray(int size) {
				return new Logistic[size];
			}
		};
	}

	/**
	 * 卖家已设置的一条物流：条目id，所选物流公司的类型和名称，联系电话，运费。
	 * Parcelable：以"logistic"传给编辑界面。
	 */
	public static class SelectLogistic implements Parcelable {
		/**
		 * This is the id of the saved entry, not of the company. The chosen company is identified
		 * by selectType and selectName.
		 */
		private String id;
		private String selectType;
		private String selectName;
		private String telephone;
		/**
		 * The shipping fee is a double, written last with writeDouble and read last with
		 * readDouble.
		 */
		private double price;

		public String getId() {
			return id;
		}

		public String getSelectType() {
			return selectType;
		}

		public String getSelectName() {
			return selectName;
		}

		public String getTelephone() {
			return telephone;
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
			dest.writeString(id);
			dest.writeString(selectType);
			dest.writeString(selectName);
			dest.writeString(telephone);
			dest.writeDouble(price);
		}

		public static final Parcelable.Creator<SelectLogistic> CREATOR = new Parcelable.Creator<SelectLogistic>() {
			@Override
			public SelectLogistic createFromParcel(Parcel source) {
				// No constructor is declared, so the default one is used. Fields are then filled
				// directly in write order: id, selectType, selectName, telephone, price.
				SelectLogistic logistic = new SelectLogistic();
				logistic.id = source.readString();
				logistic.selectType = source.readString();
				logistic.selectName = source.readString();
				logistic.telephone = source.readString();
				logistic.price = source.readDouble();
				return logistic;
			}

			@Override
			public SelectLogistic[] newArray(int size) {
				return new SelectLogistic[size];
			}
		};
	}

	public static class SellerLogisticsResponse {
		private List<Logistic> allDistributionList;
		private List<SelectLogistic> distributionList;

		public List<Logistic> getAllDistributionList() {
			return allDistributionList;
		}

		public List<SelectLogistic> getDistributionList() {
			return distributionList;
		}
	}
}
