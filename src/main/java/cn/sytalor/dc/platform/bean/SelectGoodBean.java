/*
 * Holds one selected product: an id, a name, an int type, three version strings and a double
 * price, each with a getter and setter. It implements Parcelable so it can travel in an Android
 * Parcel. writeToParcel and CREATOR must agree field by field on order and kind.
 */
package cn.sytalor.dc.platform.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectGoodBean implements Parcelable{

	private String id;
	private String name;
	private int type;
	private String commodityVersionId;
	private String commodityVersionType;
	private String commodityVersionModel;
	private double price;
	
	/**
	 * Leaves every field at its default, and CREATOR relies on this before filling the fields one
	 * by one.
	 */
	public SelectGoodBean() {
		super();
		
	}

	public SelectGoodBean(String id, String name, int type,
			String commodityVersionId, String commodityVersionType,
			String commodityVersionModel, double price) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.commodityVersionId = commodityVersionId;
		this.commodityVersionType = commodityVersionType;
		this.commodityVersionModel = commodityVersionModel;
		this.price = price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCommodityVersionId() {
		return commodityVersionId;
	}

	public void setCommodityVersionId(String commodityVersionId) {
		this.commodityVersionId = commodityVersionId;
	}

	public String getCommodityVersionType() {
		return commodityVersionType;
	}

	public void setCommodityVersionType(String commodityVersionType) {
		this.commodityVersionType = commodityVersionType;
	}

	public String getCommodityVersionModel() {
		return commodityVersionModel;
	}

	public void setCommodityVersionModel(String commodityVersionModel) {
		this.commodityVersionModel = commodityVersionModel;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	/**
	 * Reads in the order string, string, int, string, string, string, double. Reading the int
	 * before name, for example, would misalign every later field.
	 */
	public static final Parcelable.Creator<SelectGoodBean> CREATOR = new Parcelable.Creator<SelectGoodBean>() {  
		public SelectGoodBean createFromParcel(Parcel in) {  
			SelectGoodBean item = new SelectGoodBean();
			item.id = in.readString();
			item.name = in.readString();
			item.type = in.readInt();
			item.commodityVersionId = in.readString();
			item.commodityVersionType = in.readString();
			item.commodityVersionModel = in.readString();
			item.price = in.readDouble();
			return item;
		}  
		public SelectGoodBean[] newArray(int size) {  
			return new SelectGoodBean[size];  
		}  
	};  


	/**
	 * Returns 0, as no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the seven fields in the order CREATOR reads them. A new field must go at the same
	 * position in both.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeString(commodityVersionId);
		dest.writeString(commodityVersionType);
		dest.writeString(commodityVersionModel);
		dest.writeDouble(price);
	}
}
