/*
 * Holds a province, city and area, plus a list of towns, all as AddressItem, and lets the set pass
 * through an Android Parcel. writeToParcel writes the three items with writeValue and then the
 * list with writeList. CREATOR reads them back in exactly that order.
 */
package cn.sytalor.dc.platform.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AddressData implements Parcelable{

	public AddressItem province;
	public AddressItem city;
	public AddressItem area;
	public List<AddressItem> towns;
	
	public AddressData() {
		super();
		
	}
	
	public AddressItem getProvince() {
		return province;
	}


	public void setProvince(AddressItem province) {
		this.province = province;
	}


	public AddressItem getCity() {
		return city;
	}


	public void setCity(AddressItem city) {
		this.city = city;
	}


	public AddressItem getArea() {
		return area;
	}


	public void setArea(AddressItem area) {
		this.area = area;
	}


	public List<AddressItem> getTowns() {
		return towns;
	}


	public void setTowns(List<AddressItem> towns) {
		this.towns = towns;
	}


	/**
	 * Reads must follow the write order in writeToParcel. Swapping the first two reads would put
	 * the city into province.
	 */
	public static final Parcelable.Creator<AddressData> CREATOR = new Parcelable.Creator<AddressData>() {  
		public AddressData createFromParcel(Parcel in) {  
			AddressData item = new AddressData();
			item.province = (AddressItem) in.readValue(item.getClass().getClassLoader());
			item.city = (AddressItem) in.readValue(item.getClass().getClassLoader());
			item.area = (AddressItem) in.readValue(item.getClass().getClassLoader());
			// A towns list written as null is read back as null.
			item.towns = in.readArrayList(item.getClass().getClassLoader());
			return item;
		}  
		public AddressData[] newArray(int size) {  
			return new AddressData[size];  
		}  
	};  


	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// AddressItem must be a type Parcel.writeValue can store, or the write fails.
		dest.writeValue(province);
		dest.writeValue(city);
		dest.writeValue(area);
		dest.writeList(towns);
	}
}
