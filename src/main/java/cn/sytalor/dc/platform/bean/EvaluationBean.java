/*
 * A read-only holder of one buyer review and the seller's reply; all ten fields are strings with
 * getters only.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 买家对一笔订单的评价，附卖家（医生）的回复：
 * id 评价id，creator 评价人（聊天用的JID），userName 评价人名称，imgPath 评价人头像，
 * orderNo 订单号，tradeDetail 商品/服务名称，remark 评价内容，createTime 评价时间，
 * sellerReply 卖家回复（未回复为空串），replyDate 回复时间。
 */
public class EvaluationBean {
	private String id;
	private String creator;
	private String userName;
	private String imgPath;
	private String orderNo;
	private String tradeDetail;
	private String remark;
	private String createTime;
	/**
	 * An empty string, not null, marks a review with no reply, so a check for a missing reply
	 * should test for emptiness as well as null.
	 */
	private String sellerReply;
	private String replyDate;

	public String getId() {
		return id;
	}

	public String getCreator() {
		return creator;
	}

	public String getUserName() {
		return userName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTradeDetail() {
		return tradeDetail;
	}

	public String getRemark() {
		return remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSellerReply() {
		return sellerReply;
	}

	public String getReplyDate() {
		return replyDate;
	}
}
