/*
 * Holds one service application or appointment and travels between screens as a Parcel. Values are
 * exposed through getters only. writeToParcel and the private Parcel constructor copy them in one
 * fixed order: twelve strings, with the fee double in seventh place.
 */
package cn.sytalor.dc.platform.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务申请/预约（/hrs/servlet/getDoctorServiceApplyList 应答的 list 中的一项）。
 * Parcelable：列表把它交给 ServiceApplyDetailActivity.
 */
public class ServiceApplyEntity implements Parcelable {
	private String id;
	/** null 为预约（订单）；"0" 待审核，"1" 已同意，"2" 已拒绝 */
	private String status;
	private String orderNo;
	/** yyyy-MM-dd HH:mm:ss */
	private String createTime;
	/** 服务名称 */
	private String typeName;
	private String visitTime;
	/** 服务费 */
	private double fee;
	private String userName;
	private String userNickName;
	private String mobile;
	private String address;
	private String userPic;
	/** 聊天账号 */
	private String userAccount;

	public ServiceApplyEntity() {
	}

	/**
	 * Must mirror writeToParcel value for value. A null status survives the round trip because
	 * Parcel strings may be null.
	 */
	private ServiceApplyEntity(Parcel in) {
		id = in.readString();
		status = in.readString();
		orderNo = in.readString();
		createTime = in.readString();
		typeName = in.readString();
		visitTime = in.readString();
		// The only non-string value; reading it as a string here would shift every later field.
		fee = in.readDouble();
		userName = in.readString();
		userNickName = in.readString();
		mobile = in.readString();
		address = in.readString();
		userPic = in.readString();
		userAccount = in.readString();
	}

	public String getId() {
		return id;
	}

	/**
	 * Null for an appointment, so compare as "0".equals(status) rather than calling equals on the
	 * result.
	 */
	public String getStatus() {
		return status;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public double getFee() {
		return fee;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getUserPic() {
		return userPic;
	}

	public String getUserAccount() {
		return userAccount;
	}

	@Override
	public int describeContents() {
		// Nothing written is a file descriptor, hence 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(status);
		dest.writeString(orderNo);
		dest.writeString(createTime);
		dest.writeString(typeName);
		dest.writeString(visitTime);
		dest.writeDouble(fee);
		dest.writeString(userName);
		dest.writeString(userNickName);
		dest.writeString(mobile);
		dest.writeString(address);
		dest.writeString(userPic);
		dest.writeString(userAccount);
	}

	/**
	 * Parcelable factory the platform looks up; newArray lets it build ServiceApplyEntity arrays
	 * for lists.
	 */
	public static final Parcelable.Creator<ServiceApplyEntity> CREATOR = new Parcelable.Creator<ServiceApplyEntity>() {
		@Override
		public ServiceApplyEntity createFromParcel(Parcel source) {
			return new ServiceApplyEntity(source);
		}

		@Override
		public ServiceApplyEntity[] newArray(int size) {
			return new ServiceApplyEntity[size];
		}
	};
}
