/*
 * Shows one order, fetched by its order number, and lets the seller act on it: cancel, change the
 * price, confirm delivery or service, agree to or refuse a refund, or open a chat with the
 * customer. onCreate starts the detail request, and onPlatformExecuted parses the reply into an
 * OrderDetailEntity. initDataView then hands it to one of three renderers by order type. Each
 * renderer fills the views, rebuilds productInfos, stores the customer's chat details and sets
 * orderType. onClick reads orderType to decide what the action buttons and the shared dialog do.
 * Public flags, checked in onResume, make the screen reload or close when it comes back to the
 * front.
 */
package cn.sytalor.dc.activity.index;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetOrderDetailMessage;
import cn.sytalor.dc.platform.ModifyOrderFeeStatus;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveSellerRefund;
import cn.sytalor.dc.platform.bean.OrderDetailEntity;
import cn.sytalor.dc.platform.bean.OrderDetailEntity.OrderGoods;
import cn.sytalor.dc.platform.bean.OrderDetailEntity.OrderProduct;
import cn.sytalor.dc.platform.bean.OrderDetailEntity.OrderService;
import cn.sytalor.dc.platform.bean.OrderInfo;
import cn.sytalor.dc.platform.bean.OrderInfo.ProductInfo;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends BaseActivity implements PlatformExecuteListener {

	private static final String TAG = "OrderDetailActivity";

	/**
	 * Holds the most recently created screen; it is set in onCreate and cleared in onDestroy.
	 */
	public static OrderDetailActivity instance;

	/**
	 * These tags are passed to httpPost and come back as the type argument of onPlatformExecuted,
	 * which uses them to tell the three replies apart.
	 */
	private static final String GET_ORDER_DETAIL = "GetOrderDetailMessage";
	// 订单改价--确认发货--做服务
	private static final String ORDER_MODIFY = "ModifyOrderFeeStatus";
	private static final String ORDER_REFUND = "SaveSellerRefund"; // 退款
	/**
	 * RoboGuice fills these fields from the layout set in setContentView, matching each one by its
	 * resource id.
	 */
	@InjectView(R.id.order_detail_layout)
	LinearLayout detailLayout;

	@InjectView(R.id.order_create_time)
	TextView createTime;
	@InjectView(R.id.order_paymethod)
	TextView payMethod;
	@InjectView(R.id.order_status)
	TextView orderStatus;
	@InjectView(R.id.order_number)
	TextView orderNumber;
	@InjectView(R.id.order_custome_name)
	TextView customeName;
	@InjectView(R.id.order_custome_nickname)
	TextView customeNickName;
	@InjectView(R.id.order_custome_phone)
	TextView customePhone;
	@InjectView(R.id.order_custome_address)
	TextView customeAddress;
	@InjectView(R.id.order_total_price)
	TextView totalPrice;
	@InjectView(R.id.order_product_layout)
	LinearLayout orderProductLayout;
	@InjectView(R.id.order_product_info_icon)
	ImageView orderProductInfoIcon;
	@InjectView(R.id.order_product_image)
	ImageView orderProductImage;
	@InjectView(R.id.order_product_name)
	TextView orderProductName;
	@InjectView(R.id.order_product_price)
	TextView orderProductPrice;
	@InjectView(R.id.order_product_count)
	TextView orderProductCount;
	@InjectView(R.id.product_layout)
	LinearLayout productLayout;
	@InjectView(R.id.order_cancel_reason_layout)
	LinearLayout cancelReasonLayout;
	@InjectView(R.id.order_action_layout)
	LinearLayout orderActionLayout;
	@InjectView(R.id.order_action_left)
	TextView orderActionLeft;
	@InjectView(R.id.order_action_right)
	TextView orderActionRight;
	@InjectView(R.id.order_custome_contact)
	LinearLayout customeContactLayout;
	@InjectView(R.id.order_cancel_reason)
	TextView cancelReason;

	/**
	 * Status labels indexed directly by the order status code, so status code 3 shows status[3];
	 * the renderers override code 2 with their own text.
	 */
	@InjectResource(R.array.status)
	String[] status;

	/**
	 * These point into the sub-item row that initProductLayout inflated last; each call replaces
	 * them, so code that writes to them after a loop changes only the last row.
	 */
	private TextView productStatus;
	private TextView productName;
	private TextView productPrice;
	private TextView productCount;
	private ImageView productImage;
	private LinearLayout refundLayout;
	private TextView refundAgree;
	private TextView refundRefuse;
	private TextView refundReason;
	private TextView refuseReason;

	/**
	 * There is one client per request kind, and each reports to this activity through
	 * PlatformExecuteListener.
	 */
	private AsyncHttpClientUtils clientUtilsGetOrderDetail;
	private AsyncHttpClientUtils clientUtilsModifyOrder;
	private AsyncHttpClientUtils clientUtilsRefundOrder;

	/**
	 * The row most recently inflated by initProductLayout; renderers add it to productLayout once
	 * its views are filled.
	 */
	private View productView;
	/**
	 * A single confirmation dialog is shared by delivery or service confirmation and by refund
	 * approval; its title and message are rewritten before each use.
	 */
	private Dialog dialog;
	private TextView dialogTitle;
	private TextView dialogMessage;
	private TextView dialogConfirm;
	private TextView dialogCancel;

	/**
	 * Rows handed to OrderModifyActivity; initDataView clears the list before each render so it
	 * holds only the current order's lines.
	 */
	private List<OrderInfo.ProductInfo> productInfos = new ArrayList<OrderInfo.ProductInfo>();

	/**
	 * Read from the "orderNo" extra; used for every request and every reload, and null if the
	 * extra is missing.
	 */
	private String orderNo;
	/**
	 * Order type from the entity (1 commodity, 2 product, 3 service); it is also sent as
	 * drawbackType on refunds and picks the status text after a modify succeeds.
	 */
	private int type;

	/**
	 * Action mode: 1 opens the price-modify screen, 3 confirms delivery or service through the
	 * dialog, 4 means a refund is involved, so the dialog confirm sends a refund. It is reset on
	 * every reload.
	 */
	private int orderType;
	/**
	 * Line id for a refund approval: set by the agree handlers, empty for product orders, and the
	 * commodity or service id otherwise.
	 */
	private String commodityOrderId;

	/**
	 * Read in onResume: isEditSuccess triggers a reload, and isCancelOrder closes this screen.
	 */
	public boolean isEditSuccess = false;
	public boolean isCancelOrder = false;
	/**
	 * Customer identity for the chat screen, filled by whichever renderer ran last; the nickname
	 * takes priority over the real name when it is set.
	 */
	private String userAccount;
	private String userName;
	private String avatarUrl;
	/**
	 * Total price of the current order, passed to OrderModifyActivity as "totalPrice".
	 */
	private double tempTotalPrice;

	@Override
	protected void setContentView() {
		setContentView(R.layout.index_order_detail_activity);
	}
	
	/**
	 * Returns null before any screen is created or after the current one is destroyed, so callers
	 * must check for null.
	 */
	public static OrderDetailActivity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		// The static is cleared only if it still points at this object, so a newer screen that has
		// already replaced it keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setTitle(getResources().getString(R.string.personal_center_income_order_detail));

		// Separate clients let the detail, modify and refund requests each be tagged and tracked
		// on their own.
		clientUtilsGetOrderDetail = new AsyncHttpClientUtils(OrderDetailActivity.this, this, true, null);
		clientUtilsModifyOrder = new AsyncHttpClientUtils(OrderDetailActivity.this, this, true, null);
		clientUtilsRefundOrder = new AsyncHttpClientUtils(OrderDetailActivity.this, this, true, null);

		customeContactLayout.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			orderNo = intent.getStringExtra("orderNo");
			// Only starts the request; the views are filled later, when the reply arrives in
			// onPlatformExecuted.
			getOrderDetail(orderNo);
		}

		// The renderers write the dialog's title and message, so the dialog views must exist
		// before any reply is rendered.
		createDialog();

		// Must come after createDialog, because it registers clicks on the dialog's buttons.
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the cancel flag is set on return, the screen closes instead of showing a cancelled
		// order.
		if (isCancelOrder) {
			isCancelOrder = true;
			this.finish();
		}
		if (isEditSuccess) {
			// Reloads, then hides the sections so that only the ones the new reply turns on become
			// visible again; the flag is cleared so the next resume does not reload again.
			getOrderDetail(orderNo);
			resetLayout();
			isEditSuccess = false;
		}
	}

	/**
	 * Hides every section that the renderers make visible; initDataView shows detailLayout again
	 * once a sub-order is found.
	 */
	public void resetLayout() {
		detailLayout.setVisibility(View.GONE);
		orderProductLayout.setVisibility(View.GONE);
		orderProductCount.setVisibility(View.GONE);
		orderActionLayout.setVisibility(View.GONE);
		cancelReasonLayout.setVisibility(View.GONE);
	}

	public void createDialog() {// 创建确认对话框
		View view = getLayoutInflater().inflate(R.layout.personal_center_dialog, null);
		// The shared layout has an input field; it is hidden so the dialog works as a plain yes/no
		// confirmation.
		view.findViewById(R.id.dialog_input_edit).setVisibility(View.GONE);
		dialogConfirm = (TextView) view.findViewById(R.id.dialog_confirm);
		dialogCancel = (TextView) view.findViewById(R.id.dialog_cancel);
		dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogMessage = (TextView) view.findViewById(R.id.dialog_message);

		dialog = new Dialog(this, R.style.MyCalendarDialog);
		dialog.setContentView(view);
	}

	public void setListener() {
		// Every view here reports to onClick, which switches on the view id.
		orderActionLeft.setOnClickListener(this);
		orderActionRight.setOnClickListener(this);
		dialogConfirm.setOnClickListener(this);
		dialogCancel.setOnClickListener(this);
		orderProductLayout.setOnClickListener(this);
	}

	/**
	 * 根据orderNo查询订单详情
	 *
	 * @param orderNo
	 */
	public void getOrderDetail(String orderNo) {
		// The reply comes back tagged GET_ORDER_DETAIL and is rendered by initDataView.
		clientUtilsGetOrderDetail.httpPost(GET_ORDER_DETAIL, "/mms/servlet/findOrderInfo",
				new GetOrderDetailMessage(orderNo));
	}

	/**
	 * 订单改价--确认发货--做服务
	 *
	 * @param orderNo
	 */
	public void modifyOrder(String orderNo) {
		// Sends fixed arguments with the order number; on success, onPlatformExecuted changes only
		// the status label and does not reload.
		clientUtilsModifyOrder.httpPost(ORDER_MODIFY, "/mms/servlet/modifyOrderFeeStatus", new ModifyOrderFeeStatus(orderNo,
				null, "2"));
	}


	/**
	 * 退款
	 *
	 * @param drawbackType
	 *            退款订单的类型 1商品 2产品 3服务
	 * @param commodityOrderId
	 *            商品id
	 */
	public void refundOrder(String orderNo, int drawbackType, String commodityOrderId) {
		// drawbackType is the order type and commodityOrderId picks one line; an empty id is what
		// product orders send. A successful reply triggers a full reload.
		clientUtilsRefundOrder.httpPost(ORDER_REFUND, "/mms/servlet/saveSellerRefund", new SaveSellerRefund(1, drawbackType,
				commodityOrderId, orderNo, null, null));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result,
								   AsyncHttpClientUtils.PagingResult pagingResult) {
		// Failed requests are ignored for every tag; a detail reply that cannot be parsed into an
		// entity shows a toast instead.
		if (type.equals(GET_ORDER_DETAIL)) {
			if (isSuccess) {
				OrderDetailEntity orderDetailInfo = (OrderDetailEntity) GsonUtil.json2bean(result, OrderDetailEntity.class);
				if (orderDetailInfo != null) {
					initDataView(orderDetailInfo);
				} else {
					ToolUtil.showShortToast(OrderDetailActivity.this,
							getResources().getString(R.string.index_fragment_order_detail_get_failure));
				}
			}

		} else if (type.equals(ORDER_MODIFY)) {
			if (isSuccess) {
				// Marks the order list screen for refresh when one exists, so it reflects the
				// change.
				if (OrderListActivity.getInstance() != null) {
					OrderListActivity.getInstance().isEditSuccess = true;
				}
				// 服务订单
				if (this.type == 3) {
					// Service orders (type 3) move to the wait-for-confirm text, and the others to
					// shipped; the rest of the screen stays as it was rendered.
					orderStatus.setText(getResources().getString(R.string.index_fragment_wait_for_sure));
				} else {
					orderStatus.setText(getResources().getString(R.string.index_fragment_shipped));
				}
			}

		} else if (type.equals(ORDER_REFUND)) {
			if (isSuccess) {
				if (OrderListActivity.getInstance() != null) {
					OrderListActivity.getInstance().isEditSuccess = true;
				}
				// The reload runs initDataView again, which clears the rows and productInfos and
				// recomputes orderType from the new refund state.
				getOrderDetail(orderNo);
			}

		}
	}

	/**
	 * Nothing is done once all requests finish, and nothing is done on an exception.
	 */
	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception e) {

	}

	/**
	 * Inflates a fresh sub-item row and repoints the row fields at it. The caller must fill the
	 * row and add productView to productLayout, or the row is never shown.
	 */
	public void initProductLayout() {// 初始化界面
		productView = getLayoutInflater().inflate(R.layout.index_order_list_sub_item, null);

		productImage = (ImageView) productView.findViewById(R.id.product_image);
		productName = (TextView) productView.findViewById(R.id.product_name);
		productCount = (TextView) productView.findViewById(R.id.product_count);
		productPrice = (TextView) productView.findViewById(R.id.product_price);
		productStatus = (TextView) productView.findViewById(R.id.product_status);

		refundLayout = (LinearLayout) productView.findViewById(R.id.refund_layout);
		refundAgree = (TextView) productView.findViewById(R.id.refund_agree);
		refundRefuse = (TextView) productView.findViewById(R.id.refund_refuse);
		refundReason = (TextView) productView.findViewById(R.id.refund_reason);
		refuseReason = (TextView) productView.findViewById(R.id.refuse_refund_reason);
	}


	/**
	 * Clears the previous rows and list and resets orderType to 0 so an earlier refund or action
	 * mode does not carry over. Type 1 renders a commodity order, 2 a product order and 3 a
	 * service order. An unknown type or a missing sub-order renders nothing and leaves
	 * detailLayout unchanged.
	 */
	public void initDataView(OrderDetailEntity orderDetailInfo) {// 订单详情
		productLayout.removeAllViews();
		productInfos.clear();
		type = orderDetailInfo.getType();
		orderType = 0;
		if (orderDetailInfo.getType() == 1) {
			OrderGoods orderGoods = orderDetailInfo.getCommodityOrder();
			if (orderGoods != null) {
				initCommodityView(orderGoods);// 商品
				detailLayout.setVisibility(View.VISIBLE);
			}
		} else if (orderDetailInfo.getType() == 2) {
			OrderProduct orderProduct = orderDetailInfo.getProductOrder();
			if (orderProduct != null) {
				initProductView(orderProduct);// 产品
				detailLayout.setVisibility(View.VISIBLE);
			}
		} else if (orderDetailInfo.getType() == 3) {
			OrderService serviceOrder = orderDetailInfo.getServiceOrder();
			if (serviceOrder != null) {
				initServiceView(serviceOrder);// 服务
				detailLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void initProductView(final OrderProduct product) {
		// A product order counts as a single line for price changes: amount 1, with the whole
		// total as its price.
		ProductInfo info = new ProductInfo();
		info.setObjOrderId(product.getOrderNo());
		info.setCommitPrice(product.getTotalPrice());
		info.setObjAmount(1);
		info.setObjPic(product.getObjPic());
		info.setObjName(product.getProductName());
		productInfos.add(info);
		userAccount = product.getUserAccount();
		tempTotalPrice = product.getTotalPrice();
		// The nickname is used when it is non-empty; otherwise the username is used for both the
		// nickname label and the chat alias.
		if (product.getUserNickName() != null && !product.getUserNickName().isEmpty()) {
			userName = product.getUserNickName();
		} else {
			userName = product.getUsername();
		}
		avatarUrl = product.getUserPic();
		dialogTitle.setText(getResources().getString(R.string.index_fragment_deliver_goods));
		dialogMessage.setText(getResources().getString(R.string.index_fragment_deliver_goods_message));
		customeName.setText(getResources().getString(R.string.index_fragment_custome_name_tip) + product.getUsername());
		customePhone.setText(product.getMobile());
		customeAddress.setText(getResources().getString(R.string.index_fragment_address_tip) + product.getAddress());
		customeNickName.setText(userName);
		orderNumber.setText(product.getOrderNo());
		createTime.setText(product.getCreateTime());
		// Shows the one-line summary and collapses the item list; tapping the summary expands the
		// list in onClick.
		orderProductLayout.setVisibility(View.VISIBLE);
		productLayout.setVisibility(View.GONE);
		orderProductName.setText(product.getProductName());

		// A null or blank picture URL, including one that is only whitespace, shows the default
		// drawable instead of loading.
		if (product.getObjPic() != null && !product.getObjPic().trim().isEmpty()) {
			PhotoUtils.showImage(orderProductImage, product.getObjPic(), R.drawable.user_default);
		} else {
			orderProductImage.setImageResource(R.drawable.user_default);
		}
		orderProductPrice.setText(getResources().getString(R.string.symbol) + product.getTotalPrice());

		// Each item gets a name-only row. Types 1 and 3 use the hospital service name, type 2 the
		// commodity name, and any other type keeps the layout's default text.
		for (final OrderProduct.Product p : product.getProductList()) {
			initProductLayout();
			// 1:服务 2:商品 3:化验单
			if (p.getType() == 1) {
				productName.setText(p.getHospatalServiceName());
			} else if (p.getType() == 2) {
				productName.setText(p.getCommodityName());
			} else if (p.getType() == 3) {
				productName.setText(p.getHospatalServiceName());
			}
			productImage.setVisibility(View.GONE);
			productCount.setVisibility(View.GONE);
			productLayout.addView(productView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		totalPrice.setText(getResources().getString(R.string.symbol) + product.getTotalPrice());
		if (product.getPayMethod() == 1) {
			payMethod.setText(getResources().getString(R.string.index_fragment_payment_online));
		} else if (product.getPayMethod() == 2) {
			payMethod.setText(getResources().getString(R.string.index_fragment_payment_local));
		}


		// The refund and refusal reasons go to the views of the last inflated row, and each is
		// shown only when it is non-empty.
		if (product.getDrawBackVo() != null) {
			if (product.getDrawBackVo().getMessage() != null && !product.getDrawBackVo().getMessage().isEmpty()) {
				refundReason.setVisibility(View.VISIBLE);
				refundReason.setText(getResources().getString(R.string.index_fragment_order_refund_reson_tip) + product.getDrawBackVo().getMessage());
			}
			if (product.getDrawBackVo().getRefuseReason() != null && !product.getDrawBackVo().getRefuseReason().isEmpty()) {
				refuseReason.setVisibility(View.VISIBLE);
				refuseReason.setText(getResources().getString(R.string.index_fragment_order_refuse_refund_reson_tip) + product.getDrawBackVo().getRefuseReason());
			}
		}

		if (product.getCancelReason() != null && !product.getCancelReason().isEmpty()) {
			cancelReasonLayout.setVisibility(View.VISIBLE);
			cancelReason.setText(getResources().getString(R.string.index_fragment_order_cancel_reson_tip) + product.getCancelReason());
		}

		if (product.getStatus() == 7) {
			productStatus.setText(getResources().getString(R.string.index_fragment_refused));
		} else if (product.getStatus() == 8) {
			productStatus.setText(getResources().getString(R.string.index_fragment_refunded));
		}

		// Refund statuses 0, 1 and 2 all switch to refund mode (orderType 4), which skips the
		// order status label below. For example, status 1 shows the refunding text and leaves
		// orderStatus as it was. Only status 0 shows the agree and refuse buttons.
		if (product.getDrawBackStatus() == 1) {
			orderType = 4;
			productStatus.setText(getResources().getString(R.string.index_fragment_refunding));
		} else if (product.getDrawBackStatus() == 2) {
			orderType = 4;
			productStatus.setText(getResources().getString(R.string.index_fragment_refused));
		} else if (product.getDrawBackStatus() == 0) {
			orderType = 4;
			productStatus.setVisibility(View.GONE);
			refundLayout.setVisibility(View.VISIBLE);
			// Agreeing clears commodityOrderId so the refund covers the whole order; because
			// orderType is 4, the dialog's confirm calls refundOrder.
			refundAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commodityOrderId = "";
					dialogTitle.setText(getResources().getString(R.string.index_fragment_refund));
					dialogMessage.setText(getResources().getString(R.string.index_fragment_refund_refuse_message));
					dialog.show();
				}
			});
			// Refusing opens the reason screen with the order number, an empty line id and the
			// order type as drawbackType.
			refundRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(OrderDetailActivity.this, OrderRefuseRefundActivity.class);
					intent.putExtra("orderNo", orderNo);
					intent.putExtra("commodityOrderId", "");
					intent.putExtra("drawbackType", type);
					startActivity(intent);

				}
			});
		}

		if (product.getOrderStatus() == 1 && orderType != 4) {// 订单状态是否为已确认 1已确认 0已下单 2已完成 3取消
			// The confirm action applies only when no refund is in progress; cash-on-site orders
			// (pay method 2) hide the cancel button. Status 0 is checked without that test, so it
			// sets orderType 1 even when a refund status set 4.
			orderType = 3;
			orderActionLayout.setVisibility(View.VISIBLE);
			if (product.getPayMethod() == 2) {
				orderActionLeft.setVisibility(View.GONE);
			} else {
				orderActionLeft.setText(getResources().getString(R.string.index_fragment_cancel_order));
			}
			orderActionRight.setText(getResources().getString(R.string.index_fragment_do_service));
		} else if (product.getOrderStatus() == 0) {
			orderType = 1;//未发货
			orderActionLayout.setVisibility(View.VISIBLE);
			orderActionLeft.setText(getResources().getString(R.string.index_fragment_cancel_order));
			orderActionRight.setText(getResources().getString(R.string.index_fragment_modify_order_price));
		}
		// In refund mode the status label is not touched. Otherwise code 2 shows the
		// wait-for-confirm text and every other code indexes the status array.
		if (orderType != 4) {
			if (product.getOrderStatus() == 2) {
				orderStatus.setText(getResources().getString(R.string.index_fragment_wait_for_sure));
			} else {
				orderStatus.setText(status[product.getOrderStatus()]);
			}
		}

	}


	/**
	 * 商品详情显示
	 *
	 * @param order
	 */
	public void initCommodityView(final OrderGoods order) {

		// The customer, dialog and header fields are filled the same way as in initProductView.
		userAccount = order.getUserAccount();
		tempTotalPrice = order.getTotalPrice();
		if (order.getUserNickName() != null && !order.getUserNickName().isEmpty()) {
			userName = order.getUserNickName();
		} else {
			userName = order.getUsername();
		}
		avatarUrl = order.getUserPic();
		dialogTitle.setText(getResources().getString(R.string.index_fragment_deliver_goods));
		dialogMessage.setText(getResources().getString(R.string.index_fragment_deliver_goods_message));
		customeName.setText(getResources().getString(R.string.index_fragment_custome_name_tip) + order.getUsername());
		customePhone.setText(order.getMobile());
		customeAddress.setText(getResources().getString(R.string.index_fragment_address_tip) + order.getAddress());
		customeNickName.setText(userName);
		orderNumber.setText(order.getOrderNo());
		createTime.setText(order.getCreateTime());
		// This first pass decides refund mode for the whole order before any row is built: a
		// single line with refund status 0, 1 or 2 puts every row into refund mode.
		for (final OrderGoods.Commity commodity : order.getOrderList()) {
			if (commodity.getDrawBackStatus() == 0 || commodity.getDrawBackStatus() == 1
					|| commodity.getDrawBackStatus() == 2) {
				orderType = 4;
			}
		}
		for (final OrderGoods.Commity commodity : order.getOrderList()) {
			initProductLayout();
			// Each line adds its own id, count and unit price, so the modify screen can edit lines
			// one by one.
			ProductInfo info = new ProductInfo();
			info.setObjOrderId(commodity.getId());
			info.setObjAmount(commodity.getCounts());
			info.setCommitPrice(commodity.getCommitPrice());
			info.setObjPic(commodity.getThumLogo());
			info.setObjName(commodity.getCommodityName());
			productInfos.add(info);

			if (commodity.getDrawBackVo() != null) {
				if (commodity.getDrawBackVo().getRefuseReason() != null && !commodity.getDrawBackVo().getRefuseReason().isEmpty()) {
					refuseReason.setVisibility(View.VISIBLE);
					refuseReason.setText(getResources().getString(R.string.index_fragment_order_refuse_refund_reson_tip) + commodity.getDrawBackVo().getRefuseReason());
				}
				if (commodity.getDrawBackVo().getMessage() != null && !commodity.getDrawBackVo().getMessage().isEmpty()) {
					refundReason.setVisibility(View.VISIBLE);
					refundReason.setText(getResources().getString(R.string.index_fragment_order_refund_reson_tip) + commodity.getDrawBackVo().getMessage());
				}
			}

			// The line status is compared as a string here, so only the exact values "7" and "8"
			// change the label.
			if (commodity.getStatus().equals("7")) {// 商品退款状态 7拒绝退款 8已退款
				productStatus.setText(getResources().getString(R.string.index_fragment_refused));
			} else if (commodity.getStatus().equals("8")) {
				productStatus.setText(getResources().getString(R.string.index_fragment_refunded));
			}

			if (orderType == 4) {
				// Inside refund mode, each row's label comes from its refund record's type. A
				// missing record leaves the label alone, and type 0 shows that row's agree and
				// refuse buttons.
				if (commodity.getDrawBackVo() != null && commodity.getDrawBackVo().getType() == 1) {
					productStatus.setText(getResources().getString(R.string.index_fragment_refunding));
				} else if (commodity.getDrawBackVo() != null && commodity.getDrawBackVo().getType() == 2) {
					productStatus.setText(getResources().getString(R.string.index_fragment_refused));
				} else if (commodity.getDrawBackVo() != null && commodity.getDrawBackVo().getType() == 0) {
					productStatus.setVisibility(View.GONE);
					refundLayout.setVisibility(View.VISIBLE);
					refundAgree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Each handler captures its own commodity, so agreeing on a row
							// refunds that line by its id.
							commodityOrderId = commodity.getId();
							dialogTitle.setText(getResources().getString(R.string.index_fragment_refund));
							dialogMessage.setText(getResources().getString(R.string.index_fragment_refund_refuse_message));
							dialog.show();
						}
					});
					// 商品拒绝退款
					refundRefuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(OrderDetailActivity.this, OrderRefuseRefundActivity.class);
							intent.putExtra("orderNo", orderNo);
							intent.putExtra("commodityOrderId", commodity.getId());
							intent.putExtra("drawbackType", type);
							startActivity(intent);

						}
					});
				}
			}
			// Runs once per line but always writes the same order-level label, and only outside
			// refund mode.
			if (orderType != 4) {
				orderStatus.setText(status[order.getOrderStatus()]);
			}
			productName.setText(commodity.getCommodityName());

			if (commodity.getThumLogo() != null && !commodity.getThumLogo().trim().isEmpty()) {
				PhotoUtils.showImage(productImage, commodity.getThumLogo(), R.drawable.user_default);
			} else {
				productImage.setImageResource(R.drawable.user_default);
			}
			// Two decimals in the default locale, so a price of 12.5 shows as the symbol followed
			// by "12.50".
			productPrice.setText(getResources().getString(R.string.symbol) + String.format("%.2f", commodity.getCommitPrice()));
			productCount.setText(getResources().getString(R.string.index_fragment_count_tip) + commodity.getCounts());
			productLayout.addView(productView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		totalPrice.setText(getResources().getString(R.string.symbol) + String.format("%.2f", order.getTotalPrice()));

		if (order.getPayMethod() == 1) {
			payMethod.setText(getResources().getString(R.string.index_fragment_payment_online));
		} else if (order.getPayMethod() == 2) {
			payMethod.setText(getResources().getString(R.string.index_fragment_payment_local));
		}
		if (order.getCancelReason() != null && !order.getCancelReason().isEmpty()) {
			cancelReasonLayout.setVisibility(View.VISIBLE);
			cancelReason.setText(getResources().getString(R.string.index_fragment_order_cancel_reson_tip) + order.getCancelReason());
		}

		// 0:已下单 1:确认 2:完成 3:取消
		if (order.getOrderStatus() == 0) {
			// A placed order (status 0) always allows cancelling and price changes, whatever
			// refund mode the loops set.
			orderType = 1;
			orderActionLayout.setVisibility(View.VISIBLE);
			orderActionLeft.setText(getResources().getString(R.string.index_fragment_cancel_order));
			orderActionRight.setText(getResources().getString(R.string.index_fragment_modify_order_price));
		} else if (order.getOrderStatus() == 1 && orderType != 4) {
			// Confirmed orders with no refund show the deliver action; the left button keeps the
			// layout's own text here and is hidden for pay method 2.
			orderType = 3;
			orderActionLayout.setVisibility(View.VISIBLE);
			orderActionRight.setText(getResources().getString(R.string.index_fragment_deliver_goods));
			if (order.getPayMethod() == 2) {
				orderActionLeft.setVisibility(View.GONE);
			}
		}


	}

	/**
	 * 服务详情显示
	 *
	 * @param product
	 */
	public void initServiceView(final OrderService product) {
		// A service order is one row with amount 1 and the fee as its price; it also carries the
		// visit time and time flag for the modify screen.
		initProductLayout();
		ProductInfo info = new ProductInfo();
		info.setObjOrderId(product.getId());
		info.setCommitPrice(product.getFee());
		info.setObjAmount(1);
		info.setObjName(product.getTypeText());
		info.setVisitTime(product.getVisitTime());
		info.setTimeFlag(product.getTimeflag());
		productInfos.add(info);
		// The shared dialog is set up for confirming the service, and the refund agree handler
		// retitles it.
		dialogTitle.setText(getResources().getString(R.string.index_fragment_do_service));
		dialogMessage.setText(getResources().getString(R.string.index_fragment_do_service_message));

		userAccount = product.getPatientAccount();
		tempTotalPrice = product.getFee();
		if (product.getUserNickName() != null && !product.getUserNickName().isEmpty()) {
			userName = product.getUserNickName();
		} else {
			userName = product.getPatientName();
		}
		avatarUrl = product.getUserPic();
		customeName.setText(getResources().getString(R.string.index_fragment_custome_name_tip)
				+ product.getPatientName());
		customePhone.setText(product.getPhone());
		customeAddress.setText(getResources().getString(R.string.index_fragment_address_tip) + product.getAddress());
		customeNickName.setText(userName);
		orderNumber.setText(product.getOrderNo());
		createTime.setText(product.getCreateTime());
		productImage.setVisibility(View.GONE);
		productName.setText(product.getTypeText());

		// The count view is reused to show the visit time, then a space, then the time flag.
		productCount.setText(getResources().getString(R.string.index_fragment_visit_time_tip)
				+ product.getVisitTime() + " " + product.getTimeflag());
		productPrice.setText(getResources().getString(R.string.symbol) + product.getFee());
		totalPrice.setText(getResources().getString(R.string.symbol) + product.getFee());

		if (product.getPayMethod() == 1) {
			payMethod.setText(getResources().getString(R.string.index_fragment_payment_online));
		} else if (product.getPayMethod() == 2) {
			payMethod.setText(getResources().getString(R.string.index_fragment_payment_local));
		}

		productLayout.addView(productView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (product.getDrawBackVo() != null) {
			if (product.getDrawBackVo().getRefuseReason() != null && !product.getDrawBackVo().getRefuseReason().isEmpty()) {
				refuseReason.setVisibility(View.VISIBLE);
				refuseReason.setText(getResources().getString(R.string.index_fragment_order_refuse_refund_reson_tip) + product.getDrawBackVo().getRefuseReason());
			}
			if (product.getDrawBackVo().getMessage() != null && !product.getDrawBackVo().getMessage().isEmpty()) {
				refundReason.setVisibility(View.VISIBLE);
				refundReason.setText(getResources().getString(R.string.index_fragment_order_refund_reson_tip) + product.getDrawBackVo().getMessage());
			}
		}

		if (product.getCancelReason() != null && !product.getCancelReason().isEmpty()) {
			cancelReasonLayout.setVisibility(View.VISIBLE);
			cancelReason.setText(getResources().getString(R.string.index_fragment_order_cancel_reson_tip) + product.getCancelReason());
		}
		if (product.getStatus() == 7) {
			productStatus.setText(getResources().getString(R.string.index_fragment_refunded));
		} else if (product.getStatus() == 8) {
			productStatus.setText(getResources().getString(R.string.index_fragment_refused));
		}
		// Refund statuses 0, 1 and 2 put the screen into refund mode as for product orders; status
		// 0 shows the buttons, which target this service by its id.
		if (product.getDrawBackStatus() == 1) {
			orderType = 4;
			productStatus.setText(getResources().getString(R.string.index_fragment_refunding));
		} else if (product.getDrawBackStatus() == 2) {
			orderType = 4;
			productStatus.setText(getResources().getString(R.string.index_fragment_refused));
		} else if (product.getDrawBackStatus() == 0) {
			orderType = 4;
			refundLayout.setVisibility(View.VISIBLE);
			refundAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commodityOrderId = product.getId();
					dialogTitle.setText(getResources().getString(R.string.index_fragment_refund));
					dialogMessage.setText(getResources().getString(R.string.index_fragment_refund_refuse_message));
					dialog.show();
				}
			});
			// 订单拒绝退款
			refundRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(OrderDetailActivity.this, OrderRefuseRefundActivity.class);
					intent.putExtra("orderNo", orderNo);
					intent.putExtra("commodityOrderId", product.getId());
					intent.putExtra("drawbackType", type);
					startActivity(intent);

				}
			});
		}
		// 0:已下单 1:确认 2:完成 3:取消
		if (product.getOrderStatus() == 1 && orderType != 4) {
			// The confirm action applies only when there is no refund; pay method 2 hides the
			// cancel button. Status 0 enables cancelling and price changes without checking refund
			// mode.
			orderType = 3;
			orderActionLayout.setVisibility(View.VISIBLE);
			if (product.getPayMethod() == 2) {
				orderActionLeft.setVisibility(View.GONE);
			} else {
				orderActionLeft.setText(getResources().getString(R.string.index_fragment_cancel_order));
			}
			orderActionRight.setText(getResources().getString(R.string.index_fragment_do_service));
		} else if (product.getOrderStatus() == 0) {
			orderType = 1;
			orderActionLayout.setVisibility(View.VISIBLE);
			orderActionLeft.setText(getResources().getString(R.string.index_fragment_cancel_order));
			orderActionRight.setText(getResources().getString(R.string.index_fragment_modify_order_price));
		}
		// Status code 2 shows the wait-for-confirm text, and other codes index the status array;
		// in refund mode the label is left unchanged.
		if (orderType != 4) {
			if (product.getOrderStatus() == 2) {
				orderStatus.setText(getResources().getString(R.string.index_fragment_wait_for_sure));
			} else {
				orderStatus.setText(status[product.getOrderStatus()]);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; the switch then handles only the ids registered by
		// this screen.
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.dialog_cancel:
			dialog.dismiss();
			break;
		case R.id.dialog_confirm:
			// In refund mode, confirming sends a refund for the order type and the selected line.
			// Otherwise it sends the modify request, which is how delivery or service is confirmed
			// when orderType is 3.
			if (orderType == 4) {
				refundOrder(orderNo, type, commodityOrderId);
			} else {
				modifyOrder(orderNo);
			}
			dialog.dismiss();
			break;
		case R.id.order_product_layout:
			// Toggles the item list and swaps the arrow icon to match.
			if (productLayout.getVisibility() == View.VISIBLE) {
				productLayout.setVisibility(View.GONE);
				orderProductInfoIcon.setImageResource(R.drawable.good_right_icon);
			} else {
				productLayout.setVisibility(View.VISIBLE);
				orderProductInfoIcon.setImageResource(R.drawable.good_info_icon_down);
			}
			break;
		case R.id.order_action_left:
			// Cancelling happens on its own screen; the isCancelOrder flag then makes onResume
			// close this one.
			intent.setClass(OrderDetailActivity.this, OrderCancelActivity.class);
			intent.putExtra("orderNo", orderNo);
			startActivity(intent);
			break;
		case R.id.order_action_right:
			// orderType 3 asks for confirmation, and 1 opens the price editor. Any other value,
			// including refund mode, does nothing.
			if (orderType == 3) {
				dialog.show();
			} else if (orderType == 1) {
				intent.setClass(OrderDetailActivity.this, OrderModifyActivity.class);
				intent.putExtra("orderNo", orderNo);
				intent.putExtra("orderType", type);

				intent.putExtra("totalPrice", tempTotalPrice);
				// The cast holds because productInfos is always created as an ArrayList.
				intent.putParcelableArrayListExtra("productList", (ArrayList<? extends Parcelable>) productInfos);
				startActivity(intent);
			}
			break;
		case R.id.order_custome_contact:
			intent = new Intent(OrderDetailActivity.this, ChatActivity.class);
			// With no customer account, the chat screen is not started and the click does nothing;
			// otherwise the account is passed as the intent's data Uri.
			if (userAccount != null) {
				Uri uri = Uri.parse(userAccount);
				intent.setData(uri);
				intent.putExtra("alias", userName);// 病人姓名
				intent.putExtra("avatar", avatarUrl);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
