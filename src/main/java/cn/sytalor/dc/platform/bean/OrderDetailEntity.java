/*
 * Holds the reply to one order-detail query as a tree of plain value holders. The top level
 * carries a type code and three order slots. Order gathers the buyer and payment fields that goods
 * and package orders share; OrderGoods and OrderProduct extend it with their own items.
 * OrderService stands alone and repeats the number, time, pay method and status fields under its
 * own names. Each order kind can carry a DrawBackVo with refund details. Every class here has
 * getters only, so nothing in this file sets a field.
 */
package cn.sytalor.dc.platform.bean;

import java.util.List;

/**
 * 订单详情（/mms/servlet/findOrderInfo 的应答）：按 type 只有 commodityOrder、productOrder、
 * serviceOrder 之一.
 */
public class OrderDetailEntity {
	/** 订单类别：1 商品，2 产品（套餐），3 服务 */
	private int type;
	/**
	 * Goods order slot. Check type first and read only the slot it names.
	 */
	private OrderGoods commodityOrder;
	/**
	 * Package order slot, the one to read when type is 2.
	 */
	private OrderProduct productOrder;
	/**
	 * Service order slot, for type 3. Its class does not extend Order, so code written for Order
	 * cannot take it.
	 */
	private OrderService serviceOrder;

	/**
	 * Returns the raw code with no check; a value other than 1, 2 or 3 matches none of the three
	 * slots.
	 */
	public int getType() {
		return type;
	}

	public OrderGoods getCommodityOrder() {
		return commodityOrder;
	}

	public OrderProduct getProductOrder() {
		return productOrder;
	}

	public OrderService getServiceOrder() {
		return serviceOrder;
	}

	/**
	 * 商品订单与套餐订单共有的字段
	 */
	public static class Order {
		private String orderNo;
		/**
		 * Kept as the string received; nothing here parses it as a date.
		 */
		private String createTime;
		/** 0 已下单，1 已确认，2 完成（已发货），3 取消 */
		private int orderStatus;
		/** 1 在线支付，2 线下 */
		private int payMethod;
		/**
		 * Whole-order amount; per-item unit price and count live in the item classes.
		 */
		private double totalPrice;
		private String cancelReason;
		private String userAccount;
		private String userNickName;
		private String username;
		private String userPic;
		/**
		 * Buyer's phone. OrderService calls the same kind of field phone.
		 */
		private String mobile;
		private String address;

		public String getOrderNo() {
			return orderNo;
		}

		public String getCreateTime() {
			return createTime;
		}

		public int getOrderStatus() {
			return orderStatus;
		}

		public int getPayMethod() {
			return payMethod;
		}

		public double getTotalPrice() {
			return totalPrice;
		}

		public String getCancelReason() {
			return cancelReason;
		}

		public String getUserAccount() {
			return userAccount;
		}

		public String getUserNickName() {
			return userNickName;
		}

		public String getUsername() {
			return username;
		}

		public String getUserPic() {
			return userPic;
		}

		public String getMobile() {
			return mobile;
		}

		public String getAddress() {
			return address;
		}
	}

	/**
	 * 商品订单
	 */
	public static class OrderGoods extends Order {
		/**
		 * Line items of a goods order, one Commity each; null until filled, so check before
		 * iterating.
		 */
		private List<Commity> orderList;

		public List<Commity> getOrderList() {
			return orderList;
		}

		/**
		 * 订单中的一个商品
		 */
		public static class Commity {
			/** 订单项 id */
			private String id;
			/**
			 * Identifies the commodity itself, unlike id, which identifies this line of the order.
			 */
			private String commodityId;
			private String commodityName;
			private String thumLogo;
			/** 单价 */
			private double commitPrice;
			/**
			 * Quantity; with commitPrice as the unit price, a line of 3 at 12.5 comes to 37.5.
			 */
			private int counts;
			/** 7 拒绝退款，8 已退款 */
			private String status;
			/** 0/1/2 表示有退款（待处理/退款中/已拒绝），其他值没有退款 */
			private int drawBackStatus;
			/**
			 * Refund details for this line. drawBackStatus 0, 1 or 2 uses the same codes as
			 * DrawBackVo.type.
			 */
			private DrawBackVo drawBackVo;

			public String getId() {
				return id;
			}

			public String getCommodityId() {
				return commodityId;
			}

			public String getCommodityName() {
				return commodityName;
			}

			public String getThumLogo() {
				return thumLogo;
			}

			public double getCommitPrice() {
				return commitPrice;
			}

			public int getCounts() {
				return counts;
			}

			/**
			 * A String here, while OrderProduct and OrderService hold status as int, so compare it
			 * as text such as "7".
			 */
			public String getStatus() {
				return status;
			}

			public int getDrawBackStatus() {
				return drawBackStatus;
			}

			public DrawBackVo getDrawBackVo() {
				return drawBackVo;
			}
		}
	}

	/**
	 * 产品（套餐）订单
	 */
	public static class OrderProduct extends Order {
		/**
		 * Name and picture of the package as a whole; its contents are in productList.
		 */
		private String productName;
		private String objPic;
		/** 7/8 已退款 */
		private int status;
		/** 0/1/2 表示有退款，其他值没有退款 */
		private int drawBackStatus;
		private DrawBackVo drawBackVo;
		/**
		 * Items bundled in the package; each Product's type says whether hospatalServiceName or
		 * commodityName names it.
		 */
		private List<Product> productList;

		public String getProductName() {
			return productName;
		}

		public String getObjPic() {
			return objPic;
		}

		public int getStatus() {
			return status;
		}

		public int getDrawBackStatus() {
			return drawBackStatus;
		}

		public DrawBackVo getDrawBackVo() {
			return drawBackVo;
		}

		public List<Product> getProductList() {
			return productList;
		}

		/**
		 * 产品（套餐）里的一项
		 */
		public static class Product {
			/** 1 服务，2 商品，3 化验单 */
			private int type;
			private String hospatalServiceName;
			private String commodityName;

			public int getType() {
				return type;
			}

			public String getHospatalServiceName() {
				return hospatalServiceName;
			}

			public String getCommodityName() {
				return commodityName;
			}
		}
	}

	/**
	 * 服务订单
	 */
	public static class OrderService {
		/** 服务订单 id */
		private String id;
		/**
		 * Same meaning as in Order, repeated because this class does not extend it.
		 */
		private String orderNo;
		private String createTime;
		/** 服务名称 */
		private String typeText;
		/**
		 * Visit date of the service; timeflag gives the time slot within it.
		 */
		private String visitTime;
		/** 上门时段 */
		private String timeflag;
		/**
		 * Service fee, the counterpart of Order.totalPrice.
		 */
		private double fee;
		/** 1 在线支付，2 线下 */
		private int payMethod;
		/** 0 已下单，1 已确认，2 完成，3 取消 */
		private int orderStatus;
		/** 7 已退款，8 拒绝退款 */
		private int status;
		/** 0/1/2 表示有退款，其他值没有退款 */
		private int drawBackStatus;
		/**
		 * Read with drawBackStatus, as for goods lines.
		 */
		private DrawBackVo drawBackVo;
		private String cancelReason;
		/** 聊天账号 */
		private String patientAccount;
		private String patientName;
		private String userNickName;
		private String userPic;
		private String phone;
		private String address;

		public String getId() {
			return id;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getTypeText() {
			return typeText;
		}

		public String getVisitTime() {
			return visitTime;
		}

		public String getTimeflag() {
			return timeflag;
		}

		public double getFee() {
			return fee;
		}

		public int getPayMethod() {
			return payMethod;
		}

		public int getOrderStatus() {
			return orderStatus;
		}

		public int getStatus() {
			return status;
		}

		public int getDrawBackStatus() {
			return drawBackStatus;
		}

		public DrawBackVo getDrawBackVo() {
			return drawBackVo;
		}

		public String getCancelReason() {
			return cancelReason;
		}

		public String getPatientAccount() {
			return patientAccount;
		}

		public String getPatientName() {
			return patientName;
		}

		public String getUserNickName() {
			return userNickName;
		}

		public String getUserPic() {
			return userPic;
		}

		public String getPhone() {
			return phone;
		}

		public String getAddress() {
			return address;
		}
	}

	/**
	 * 退款信息
	 */
	public static class DrawBackVo {
		/** 退款处理：0 待处理，1 退款中，2 已拒绝 */
		private int type;
		/** 买家的退款理由 */
		private String message;
		/** 卖家拒绝退款的理由 */
		private String refuseReason;

		public int getType() {
			return type;
		}

		public String getMessage() {
			return message;
		}

		public String getRefuseReason() {
			return refuseReason;
		}
	}
}
