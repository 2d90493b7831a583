/*
 * Holds one bank card and passes it between screens as a Parcelable. The class has only getters;
 * inside it, fields are assigned only in createFromParcel. writeToParcel writes the six strings in
 * a fixed order, and createFromParcel reads them back in that same order.
 */
package cn.sytalor.dc.platform.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张银行卡：id，卡类型（值和名称），卡号，持卡人姓名，预留手机号。
 * Parcelable：银行卡列表点击后以"bankCard"传给修改界面。
 */
public class BankCardEntity implements Parcelable {
	private String id;
	private String cardType;
	private String cardTypeName;
	private String cardNo;
	private String name;
	private String mobile;

	public String getId() {
		return id;
	}

	public String getCardType() {
		return cardType;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(cardType);
		dest.writeString(cardTypeName);
		dest.writeString(cardNo);
		dest.writeString(name);
		dest.writeString(mobile);
	}

	public static final Parcelable.Creator<BankCardEntity> CREATOR = new Parcelable.Creator<BankCardEntity>() {
		@Override
		public BankCardEntity createFromParcel(Parcel source) {
			// Assigning the private fields works here because the anonymous Creator is nested
			// inside the class.
			BankCardEntity card = new BankCardEntity();
			card.id = source.readString();
			card.cardType = source.readString();
			card.cardTypeName = source.readString();
			card.cardNo = source.readString();
			card.name = source.readString();
			card.mobile = source.readString();
			return card;
		}

		@Override
		public BankCardEntity[] newArray(int size) {
			return new BankCardEntity[size];
		}
	};
}
