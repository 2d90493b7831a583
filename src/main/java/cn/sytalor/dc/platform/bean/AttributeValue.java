/*
 * Holds one chosen attribute value and moves it between screens as a Parcelable. writeToParcel
 * writes the four strings in field order, and CREATOR reads them straight into the four-argument
 * constructor. The constructor's parameter order, the write order and the read order must
 * therefore all match.
 */
package cn.sytalor.dc.platform.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 为商品选定的一个属性值（属性id、名称，值id、名称）。
 * Parcelable：设置属性界面以"selectedAttrs"返回；随SaveSellerCommodityDetail的attributesList发出。
 */
public class AttributeValue implements Parcelable {
	private String attributeId;
	private String attributeName;
	private String attributeValueId;
	private String attributeValueName;

	/**
	 * An empty constructor for building the value step by step through the setters.
	 */
	public AttributeValue() {
	}

	public AttributeValue(String attributeId, String attributeName,
			String attributeValueId, String attributeValueName) {
		this.attributeId = attributeId;
		this.attributeName = attributeName;
		this.attributeValueId = attributeValueId;
		this.attributeValueName = attributeValueName;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(String attributeId) {
		this.attributeId = attributeId;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public void setAttributeValueId(String attributeValueId) {
		this.attributeValueId = attributeValueId;
	}

	public void setAttributeValueName(String attributeValueName) {
		this.attributeValueName = attributeValueName;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(attributeId);
		dest.writeString(attributeName);
		dest.writeString(attributeValueId);
		dest.writeString(attributeValueName);
	}

	public static final Parcelable.Creator<AttributeValue> CREATOR = new Parcelable.Creator<AttributeValue>() {
		public AttributeValue createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the four reads happen in the order the
			// strings were written.
			return new AttributeValue(in.readString(), in.readString(), in.readString(), in.readString());
		}

		public AttributeValue[] newArray(int size) {
			return new AttributeValue[size];
		}
	};
}
