/*
 * Defines the request for searching a doctor's service products at ADDRESS, together with the
 * reply that lists the products found. The constructor packs a name filter, status and paging into
 * body. Each DoctorProductsByDoctor is Parcelable so it can travel in an Android Parcel, which
 * requires writeToParcel and CREATOR to handle the fields in the same order.
 */
package cn.sytalor.dc.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SearchDoctorProductsByDoctor extends BaseMessage {
	public static final String ADDRESS = "/chims/servlet/searchDoctorProductsByDoctor";
	private RequstBody body;

	/**
	 * key is stored as name. pageSize and pageNum are fields of BaseBody, assigned directly once
	 * the body is built.
	 */
	public SearchDoctorProductsByDoctor(String key, String status, int pageSize,
			int pageNum) {
		super();
		this.body = new RequstBody(key, status);
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	/**
	 * Private non-static inner class, tied to its enclosing request.
	 */
	private class RequstBody extends BaseBody{
		private String status;
		private String name;

		public RequstBody(String key, String status) {
			super();
			this.status = status;
			this.name = key;
		}

	}
	
	/**
	 * @类名: DoctorProductsByDoctorListResponse
	 * @描述：医生服务产品列表返回的json
	 */
	public static class DoctorProductsByDoctorListResponse {
		/**
		 * Stays null until setList is called.
		 */
		private List<DoctorProductsByDoctor> list;

		public List<DoctorProductsByDoctor> getList() {
			return list;
		}

		public void setList(List<DoctorProductsByDoctor> list) {
			this.list = list;
		}
	}

	/**
	 * @类名: DoctorProductsByDoctor
	 * @描述：医生的服务产品
	 */
	public static class DoctorProductsByDoctor implements Parcelable {
		private String id;
		private String productName;
		private String productTime;
		private double price;
		private double originalPrice;
		private String status;
		private String thumPic;

		public String getThumPic() {
			return thumPic;
		}

		public void setThumPic(String thumPic) {
			this.thumPic = thumPic;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductTime() {
			return productTime;
		}

		public void setProductTime(String productTime) {
			this.productTime = productTime;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public double getOriginalPrice() {
			return originalPrice;
		}

		public void setOriginalPrice(double originalPrice) {
			this.originalPrice = originalPrice;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		@Override
		public int describeContents() {
			// 0 means the parcel carries no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written in a fixed order: id, productName, productTime, price,
			// originalPrice, status, thumPic. createFromParcel reads them back in this same order.
			// Adding or moving a field in only one of the two places would shift every later read,
			// for example reading a double from a string slot.
			dest.writeString(id);
			dest.writeString(productName);
			dest.writeString(productTime);
			dest.writeDouble(price);
			dest.writeDouble(originalPrice);
			dest.writeString(status);
			dest.writeString(thumPic);
		}

		public static final Parcelable.Creator<DoctorProductsByDoctor> CREATOR = new Creator<SearchDoctorProductsByDoctor.DoctorProductsByDoctor>() {

			@Override
			public DoctorProductsByDoctor createFromParcel(Parcel source) {
				// Uses the implicit no-arg constructor and fills the private fields directly,
				// which works because the creator is nested inside the class.
				DoctorProductsByDoctor item = new DoctorProductsByDoctor();
				item.id = source.readString();
				item.productName = source.readString();
				item.productTime = source.readString();
				item.price = source.readDouble();
				item.originalPrice = source.readDouble();
				item.status = source.readString();
				item.thumPic = source.readString();

				return item;
			}

			@Override
			public DoctorProductsByDoctor[] newArray(int size) {
				// Returns an array of the requested size with every slot null.
				return new DoctorProductsByDoctor[size];
			}
		};

	}

}
