/*
 * Builds the query for a doctor's single services in three forms, and carries one service both to
 * the UI and across screens. Each constructor fills one RequstBody. The keyword form first runs
 * the no-argument constructor so that isOnline and canPublish stay null, then adds only the
 * keyword. DoctorServiceInfo is one service of the reply and is passed between components as a
 * Parcelable.
 */
package cn.sytalor.dc.platform;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sytalor.dc.platform.bean.AddressData;

/**
 * 描述：查询医生的单项服务列表。
 * 无参形式查询全部服务（服务管理页）；("1","1")只查已上线且可发布的服务（组合套餐时选服务用）；
 * 带关键字时只查名称含该关键字的服务（服务搜索页）。
 * 应答中的服务数组由GsonUtil.jsonArray2List按DoctorServiceInfo读取。
 */
public class SearchServiceInfoListMessage extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/searchServiceInfoList";

	private RequstBody body;

	public SearchServiceInfoListMessage() {
		body = new RequstBody(null, null);
	}

	public SearchServiceInfoListMessage(String isOnline, String canPublish) {
		body = new RequstBody(isOnline, canPublish);
	}

	/** 按服务名中的关键字查询（服务搜索页） */
	public SearchServiceInfoListMessage(String keyword) {
		// Chaining to this() leaves isOnline and canPublish null, so a keyword search is never
		// also filtered by status.
		this();
		body.keyword = keyword;
	}

	/**
	 * 为null的字段不会写进JSON，无参形式发出空的body。
	 */
	private class RequstBody {
		private String isOnline;
		private String canPublish;
		private String keyword;

		public RequstBody(String isOnline, String canPublish) {
			this.isOnline = isOnline;
			this.canPublish = canPublish;
		}
	}

	/**
	 * 医生的一项服务（zx、yczd、mftw、smfw、pgjy）。
	 * Parcelable：以"baseServiceBean"、"selectedServiceList"、"addServiceList"在界面间传递。
	 */
	public static class DoctorServiceInfo implements Parcelable {
		private String serviceName;
		private String serviceCode;
		/** 1 上线，0 下线 */
		private int isOnline;
		/** 医生服务id，即上下线、保存时发出的doc_serId */
		private String hosSerId;
		private String serviceId;
		/**
		 * Both prices are doubles and travel through writeDouble/readDouble, so they keep full
		 * precision across a parcel.
		 */
		private double price;
		private double oriPrice;
		/** 1 可发布，0 不可 */
		private int canPublish;
		private String description;
		/** 评估建议（pgjy）的有效期，月 */
		private String pgjyValid;
		private String uuid;
		/** 服务区域 */
		private AddressData addressDataArgs;

		public String getServiceName() {
			return serviceName;
		}

		public String getServiceCode() {
			return serviceCode;
		}

		public int getIsOnline() {
			return isOnline;
		}

		public String getHosSerId() {
			return hosSerId;
		}

		public String getServiceId() {
			return serviceId;
		}

		public double getPrice() {
			return price;
		}

		public double getOriPrice() {
			return oriPrice;
		}

		public int getCanPublish() {
			return canPublish;
		}

		public String getDescription() {
			return description;
		}

		public String getPgjyValid() {
			return pgjyValid;
		}

		public String getUuid() {
			return uuid;
		}

		public AddressData getAddressDataArgs() {
			return addressDataArgs;
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so the content flags are 0.
			return 0;
		}

		/**
		 * CREATOR按同样的顺序读回。
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order is a contract with createFromParcel. Adding or moving a field means
			// changing the read at the same position; otherwise every later field is read into the
			// wrong slot.
			dest.writeString(serviceName);
			dest.writeString(serviceCode);
			dest.writeInt(isOnline);
			dest.writeString(hosSerId);
			dest.writeString(serviceId);
			dest.writeDouble(price);
			dest.writeDouble(oriPrice);
			dest.writeInt(canPublish);
			dest.writeString(description);
			dest.writeString(pgjyValid);
			dest.writeString(uuid);
			// addressDataArgs may be null: writeParcelable then records a null marker, and
			// readParcelable turns it back into null.
			dest.writeParcelable(addressDataArgs, flags);
		}

		public static final Parcelable.Creator<DoctorServiceInfo> CREATOR = new Parcelable.Creator<DoctorServiceInfo>() {
			public DoctorServiceInfo createFromParcel(Parcel in) {
				// Fields are assigned directly on a fresh instance because the class has no
				// setters; the implicit default constructor makes the object.
				DoctorServiceInfo item = new DoctorServiceInfo();
				item.serviceName = in.readString();
				item.serviceCode = in.readString();
				item.isOnline = in.readInt();
				item.hosSerId = in.readString();
				item.serviceId = in.readString();
				item.price = in.readDouble();
				item.oriPrice = in.readDouble();
				item.canPublish = in.readInt();
				item.description = in.readString();
				item.pgjyValid = in.readString();
				item.uuid = in.readString();
				// AddressData's class loader is passed so the nested Parcelable class can be found
				// when another component reads the parcel.
				item.addressDataArgs = in.readParcelable(AddressData.class.getClassLoader());
				return item;
			}

			// Android calls this when unparcelling a typed array of this class.
			public DoctorServiceInfo[] newArray(int size) {
				return new DoctorServiceInfo[size];
			}
		};
	}
}
