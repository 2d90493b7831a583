/*
 * Models one row of the order list: a header with type, status, payment, total and buyer fields,
 * plus the items it contains as ProductInfo. Of the header fields, only status has a setter, so a
 * screen can update a row's state in place. ProductInfo is Parcelable so item lists can move
 * between screens. Its private constructor reads back exactly what writeToParcel wrote.
 */
package cn.sytalor.dc.platform.bean;

import java.util.ArrayList;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单列表（/mms/servlet/searchOrderInfoList 应答的 list）中的一个订单.
 */
public class OrderInfo {
	private String orderNo;
	/** 订单类别：1 商品，2 产品（套餐），3 服务 */
	private int type;
	/** 订单状态：0 已下单（待付款），1 已确认，2 已发货/已服务，3 取消；即 R.array.status 的下标 */
	private int status;
	/** 支付方式：1 在线支付，2 线下（到付） */
	private int payMethod;
	private double totalPrice;
	private String createTime;
	private String userNickName;
	private String userPic;
	private String userAccount;
	/** 订单里的商品/产品/服务 */
	private ArrayList<ProductInfo> unionObjList;

	public String getOrderNo() {
		return orderNo;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Keep the value within 0 to 3, since it serves as an index into R.array.status.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getPayMethod() {
		return payMethod;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getUserPic() {
		return userPic;
	}

	public String getUserAccount() {
		return userAccount;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this order.
	 */
	public ArrayList<ProductInfo> getUnionObjList() {
		return unionObjList;
	}

	/**
	 * 订单中的一项（商品、产品或服务）。Parcelable：改价界面通过 Intent 收到这些项.
	 */
	public static class ProductInfo implements Parcelable {
		/** 订单项 id（改价、退款时作为 commodityOrderId 发送） */
		private String objOrderId;
		private String objName;
		private String objPic;
		/** 单价 */
		private double commitPrice;
		private int objAmount;
		/** 服务的上门时间及时段 */
		private String visitTime;
		private String timeFlag;
		/** 退款状态：0 待处理，1 退款中，2 已拒绝；其他值为没有退款 */
		private int drawBackStatus;

		/**
		 * Public no-argument constructor for building items with the setters; the private one
		 * below serves only the parcel round trip.
		 */
		public ProductInfo() {
		}

		/**
		 * Reads in exactly the order writeToParcel writes: three strings, a double, an int, two
		 * strings, an int. A field added on one side must go in the same position on the other, or
		 * every later value shifts.
		 */
		private ProductInfo(Parcel in) {
			objOrderId = in.readString();
			objName = in.readString();
			objPic = in.readString();
			commitPrice = in.readDouble();
			objAmount = in.readInt();
			visitTime = in.readString();
			timeFlag = in.readString();
			drawBackStatus = in.readInt();
		}

		public String getObjOrderId() {
			return objOrderId;
		}

		public void setObjOrderId(String objOrderId) {
			this.objOrderId = objOrderId;
		}

		public String getObjName() {
			return objName;
		}

		public void setObjName(String objName) {
			this.objName = objName;
		}

		public String getObjPic() {
			return objPic;
		}

		public void setObjPic(String objPic) {
			this.objPic = objPic;
		}

		public double getCommitPrice() {
			return commitPrice;
		}

		public void setCommitPrice(double commitPrice) {
			this.commitPrice = commitPrice;
		}

		public int getObjAmount() {
			return objAmount;
		}

		public void setObjAmount(int objAmount) {
			this.objAmount = objAmount;
		}

		public String getVisitTime() {
			return visitTime;
		}

		public void setVisitTime(String visitTime) {
			this.visitTime = visitTime;
		}

		public String getTimeFlag() {
			return timeFlag;
		}

		public void setTimeFlag(String timeFlag) {
			this.timeFlag = timeFlag;
		}

		/**
		 * Has no setter. A new item keeps the default 0, which by the codes above reads as a
		 * pending refund, not as no refund.
		 */
		public int getDrawBackStatus() {
			return drawBackStatus;
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(objOrderId);
			dest.writeString(objName);
			dest.writeString(objPic);
			dest.writeDouble(commitPrice);
			dest.writeInt(objAmount);
			dest.writeString(visitTime);
			dest.writeString(timeFlag);
			dest.writeInt(drawBackStatus);
		}

		/**
		 * Factory Android uses to rebuild items from a Parcel; newArray supplies typed arrays for
		 * lists of them.
		 */
		public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
			@Override
			public ProductInfo createFromParcel(Parcel source) {
				return new ProductInfo(source);
			}

			@Override
			public ProductInfo[] newArray(int size) {
				return new ProductInfo[size];
			}
		};
	}
}
