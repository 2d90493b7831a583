/*
 * Holds an attribute id and name with its list of AttributeValueClass values, and sends them
 * through an Android Parcel. writeToParcel writes the two strings and then the list, and CREATOR
 * reads them back in the same order into a new instance.
 */
package cn.sytalor.dc.platform.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttributeClass implements Parcelable{

	private String attributeId;
	private String attributeName;
	private List<AttributeValueClass> attributeValueList;

	public AttributeClass() {
		super();
		
	}

	
	public String getAttributeId() {
		return attributeId;
	}


	public void setAttributeId(String attributeId) {
		this.attributeId = attributeId;
	}


	public String getAttributeName() {
		return attributeName;
	}


	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}


	public List<AttributeValueClass> getAttributeValueList() {
		return attributeValueList;
	}


	public void setAttributeValueList(
			List<AttributeValueClass> attributeValueList) {
		this.attributeValueList = attributeValueList;
	}


	public static final Parcelable.Creator<AttributeClass> CREATOR = new Parcelable.Creator<AttributeClass>() {  
		public AttributeClass createFromParcel(Parcel in) {  
			AttributeClass item = new AttributeClass();
			item.attributeId = in.readString();
			item.attributeName = in.readString();
			// readArrayList returns an untyped list, so element types are not checked here. A list
			// written as null comes back as null.
			item.attributeValueList = in.readArrayList(item.getClass().getClassLoader());
			return item;
		}  
		public AttributeClass[] newArray(int size) {  
			return new AttributeClass[size];  
		}  
	};  


	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(attributeId);
		dest.writeString(attributeName);
		// writeList writes each element with writeValue, so AttributeValueClass must be a type a
		// Parcel can store.
		dest.writeList(attributeValueList);
	}
}
