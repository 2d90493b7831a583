/*
 * Fills a list of orders for one of several screens, chosen by the type passed to the constructor:
 * type 1 shows payment actions, 2 the history status, 3 the pending-handling actions, and 4
 * per-product refund controls. getView binds each order row through a recycled ViewHolder and adds
 * a freshly inflated sub-row for every product. Row and product buttons either open other
 * activities with the order number, or fill the one shared dialog and record in fields which order
 * and action it is for. The dialog's confirm then calls modifyOrder or refundOrder, which post to
 * the server and, on success, update the list or ask the hosting activity to reload.
 */
package cn.sytalor.dc.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.activity.index.OrderCancelActivity;
import cn.sytalor.dc.activity.index.OrderListActivity;
import cn.sytalor.dc.activity.index.OrderModifyActivity;
import cn.sytalor.dc.activity.index.OrderRefuseRefundActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PostResultListener;
import cn.sytalor.dc.platform.ModifyOrderFeeStatus;
import cn.sytalor.dc.platform.SaveSellerRefund;
import cn.sytalor.dc.platform.bean.OrderInfo;
import cn.sytalor.dc.platform.bean.OrderInfo.ProductInfo;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	/**
	 * Values for actionType that tell the shared dialog's confirm button which request to send: 1
	 * goes to refundOrder, while 2 and 3 both go to modifyOrder.
	 */
	private static final int ACTON_AGREE_REFUND_TYPE = 1;
	private static final int ACTON_DO_SERVICE_TYPE = 2;
	private static final int ACTON_DELIVER_GOODS_TYPE = 3;

	private Context context;
	private List<OrderInfo> orderInfos;
	private LayoutInflater mInflater;
	/**
	 * Screen mode from the constructor; getView switches on 1 to 3 to pick the row's action layout
	 * and uses 4 to show refund controls for each product.
	 */
	private int type = 0;
	/**
	 * Separate clients for the two requests, so a status change and a refund each get their own
	 * result listener.
	 */
	private AsyncHttpClientUtils clientUtilsModifyOrder;
	private AsyncHttpClientUtils clientUtilsRefundOrder;
	private Dialog dialog;
	private TextView dialogConfirm;
	private TextView dialogCancel;
	private TextView dialogTitle;
	private TextView dialogMessage;
	/**
	 * Set just before the dialog is shown, together with clickOrderInfo and clickPosition (or
	 * drawbackType and commodityOrderId for refunds); the confirm handler reads only these, so
	 * they must describe the order whose button opened the dialog.
	 */
	private int actionType = 0;
	private OrderInfo clickOrderInfo;
	private int clickPosition;
	/**
	 * Status labels from R.array.status, indexed directly by OrderInfo.getStatus() in getView, so
	 * every status value must be a valid index into this array.
	 */
	private String[] status;

	/**
	 * Point at the product sub-row most recently inflated by initProductLayout; getView fills them
	 * right after each call and before adding that row to the order.
	 */
	private View productView;
	private ImageView productImage;
	private TextView productName;
	private TextView productCount;
	private TextView productPrice;
	private LinearLayout refundLayout;
	private TextView agreeRefund;
	private TextView refuseRefund;
	private TextView productStatus;

	/**
	 * Filled by the agree-refund click and read by refundOrder once the dialog is confirmed.
	 */
	private int drawbackType;
	private String commodityOrderId;

	public OrderListAdapter(Context context, List<OrderInfo> orderInfos,
			int type) {
		this.context = context;
		this.orderInfos = orderInfos;
		this.type = type;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		status = context.getResources().getStringArray(R.array.status);
		clientUtilsModifyOrder = new AsyncHttpClientUtils(context, true);
		clientUtilsRefundOrder = new AsyncHttpClientUtils(context, true);
		// The dialog is built once here and reused for every row; only its title and message
		// change per action.
		createDilog();
	}

	public void createDilog() {
		View view = mInflater.inflate(R.layout.personal_center_dialog, null);
		// The shared dialog layout has an input box; hiding it leaves a plain confirm/cancel
		// prompt.
		view.findViewById(R.id.dialog_input_edit).setVisibility(View.GONE);
		dialogConfirm = (TextView) view.findViewById(R.id.dialog_confirm);
		dialogCancel = (TextView) view.findViewById(R.id.dialog_cancel);
		dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogMessage = (TextView) view.findViewById(R.id.dialog_message);
		dialog = new Dialog(context, R.style.MyCalendarDialog);
		dialog.setContentView(view);
	}

	/**
	 * Inflates a new sub-row on each call, so every product gets its own view; the previous row's
	 * references are overwritten, which is why the product click listeners capture the loop's
	 * productInfo rather than reading these fields.
	 */
	public void initProductLayout() {
		productView = mInflater.inflate(R.layout.index_order_list_sub_item,
				null);
		productImage = (ImageView) productView
				.findViewById(R.id.product_image);
		productName = (TextView) productView.findViewById(R.id.product_name);
		productCount = (TextView) productView.findViewById(R.id.product_count);
		productPrice = (TextView) productView.findViewById(R.id.product_price);
		refundLayout = (LinearLayout) productView
				.findViewById(R.id.refund_layout);
		agreeRefund = (TextView) productView.findViewById(R.id.refund_agree);
		refuseRefund = (TextView) productView.findViewById(R.id.refund_refuse);
		productStatus = (TextView) productView.findViewById(R.id.product_status);
	}

	@Override
	public int getCount() {
		return orderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end; with three orders, position 3 gives null instead of an
		// exception.
		return position < orderInfos.size() ? orderInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the listeners created below act on this row's order.
		final OrderInfo orderInfo = orderInfos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.index_order_list_item,
					null);
			holder.paymentLayout = (LinearLayout) convertView
					.findViewById(R.id.payment_layout);
			holder.historyLayout = (LinearLayout) convertView
					.findViewById(R.id.history_layout);
			holder.shelloppingLayout = (LinearLayout) convertView
					.findViewById(R.id.shellopping_layout);
			holder.productLayout = (LinearLayout) convertView
					.findViewById(R.id.product_layout);
			holder.orderContact = (LinearLayout) convertView
					.findViewById(R.id.order_custome_contact);
			holder.waitForSure = (TextView) convertView
					.findViewById(R.id.wait_for_sure);
			holder.customeIcon = (ImageView) convertView
					.findViewById(R.id.order_custome_icon);
			holder.customeName = (TextView) convertView
					.findViewById(R.id.order_custome_name);
			holder.orderNoTitle = (TextView) convertView
					.findViewById(R.id.order_number_title);
			holder.orderNumber = (TextView) convertView
					.findViewById(R.id.order_number);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.order_create_time);
			holder.totalPrice = (TextView) convertView
					.findViewById(R.id.order_total_price);
			holder.paymentCancelOrder = (TextView) convertView
					.findViewById(R.id.payment_cancel_order);
			holder.paymentModifyPrice = (TextView) convertView
					.findViewById(R.id.payment_modify_price);
			holder.historyOrderStatus = (TextView) convertView
					.findViewById(R.id.history_order_status);
			holder.shelloppingCancelOrder = (TextView) convertView
					.findViewById(R.id.shellopping_cancel_order);
			holder.shelloppingHaveService = (TextView) convertView
					.findViewById(R.id.shellopping_have_service);
			holder.orderPayMehtod = (TextView) convertView
					.findViewById(R.id.order_paymethod);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener per getView call, bound to this position and order; setting it again on a
		// recycled row replaces the listener left from the row's previous order.
		OnClickListener clikckListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.order_custome_contact:
					String userName = orderInfo.getUserNickName();
					String avatarUrl = orderInfo.getUserPic();
					Intent chatIntent = new Intent(context,
							ChatActivity.class);
					Uri userNameUri = Uri
							.parse(orderInfo.getUserAccount());
					chatIntent.setData(userNameUri);
					chatIntent.putExtra("alias", userName);
					chatIntent.putExtra("avatar", avatarUrl);
					context.startActivity(chatIntent);
					break;
				case R.id.payment_cancel_order:
				case R.id.shellopping_cancel_order:
					intent.setClass(context, OrderCancelActivity.class);
					intent.putExtra("orderNo", orderInfo.getOrderNo());
					context.startActivity(intent);
					break;
				case R.id.payment_modify_price:
					intent.setClass(context, OrderModifyActivity.class);
					intent.putExtra("orderNo", orderInfo.getOrderNo());
					intent.putExtra("orderType", orderInfo.getType());
					intent.putExtra("totalPrice", orderInfo.getTotalPrice());
					intent.putParcelableArrayListExtra("productList",
							(ArrayList<ProductInfo>) orderInfo
									.getUnionObjList());
					context.startActivity(intent);
					break;
				case R.id.shellopping_have_service:
					// Remembers the row for the dialog's confirm. Order type 3 gets the do-service
					// wording and any other type the deliver-goods wording, but both lead to
					// modifyOrder.
					clickPosition = position;
					clickOrderInfo = orderInfo;
					if (orderInfo.getType() == 3) {
						actionType = ACTON_DO_SERVICE_TYPE;
						dialogTitle.setText(context.getResources().getString(
								R.string.index_fragment_do_service));
						dialogMessage.setText(context.getResources().getString(
								R.string.index_fragment_do_service_message));
					} else {
						actionType = ACTON_DELIVER_GOODS_TYPE;
						dialogTitle
								.setText(context
										.getResources()
										.getString(
												R.string.index_fragment_deliver_goods));
						dialogMessage
								.setText(context
										.getResources()
										.getString(
												R.string.index_fragment_deliver_goods_message));
					}
					dialog.show();
					break;
				// Confirm works from the stored fields, not from this listener's own order, so the
				// request is the same whichever row's listener was bound to the shared buttons
				// last.
				case R.id.dialog_confirm:
					if (actionType == ACTON_AGREE_REFUND_TYPE)
						refundOrder(clickOrderInfo.getOrderNo());
					else
						modifyOrder(clickOrderInfo.getOrderNo(), clickPosition);
					dialog.dismiss();
					break;
				case R.id.dialog_cancel:
					dialog.dismiss();
					break;

				default:
					break;
				}
			}
		};
		holder.orderContact.setOnClickListener(clikckListener);
		holder.paymentCancelOrder.setOnClickListener(clikckListener);
		holder.paymentModifyPrice.setOnClickListener(clikckListener);
		holder.shelloppingCancelOrder.setOnClickListener(clikckListener);
		holder.shelloppingHaveService.setOnClickListener(clikckListener);

		// The dialog buttons are shared by all rows, so each getView call rebinds them to the
		// listener it just made.
		dialogConfirm.setOnClickListener(clikckListener);
		dialogCancel.setOnClickListener(clikckListener);

		// Only type 3 decides per order. Status 2 shows the waiting text, with wording by order
		// type, and hides the action buttons; any other status shows the actions and hides cancel
		// when the pay method is 2.
		switch (type) {
		case 1:
			holder.paymentLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.historyLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			if (orderInfo.getStatus() == 2) {
				holder.waitForSure.setVisibility(View.VISIBLE);
				if (orderInfo.getType() == 3) {
					holder.waitForSure.setText(context.getResources()
							.getString(R.string.index_fragment_wait_for_sure));
				} else {
					holder.waitForSure.setText(context.getResources()
							.getString(R.string.index_fragment_shipped));
				}
				holder.shelloppingLayout.setVisibility(View.GONE);
			} else {
				holder.waitForSure.setVisibility(View.GONE);
				holder.shelloppingLayout.setVisibility(View.VISIBLE);
				if (orderInfo.getPayMethod() == 2) {
					holder.shelloppingCancelOrder.setVisibility(View.GONE);
				} else {
					holder.shelloppingCancelOrder.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}

		// Button label follows the same order-type rule as the dialog wording chosen when it is
		// clicked.
		if (orderInfo.getType() == 3) {
			holder.shelloppingHaveService.setText(context.getResources()
					.getString(R.string.index_fragment_do_service));
		} else {
			holder.shelloppingHaveService.setText(context.getResources()
					.getString(R.string.index_fragment_deliver_goods));
		}
		holder.customeName.setText(orderInfo.getUserNickName());
		holder.orderNumber.setText(orderInfo.getOrderNo());
		holder.createTime.setText(orderInfo.getCreateTime());
		if (orderInfo.getUnionObjList() != null
				&& orderInfo.getUnionObjList().size() > 0) {
			// Clearing first keeps a recycled row from showing the previous order's products next
			// to this one's; orders with a null or empty product list skip this block.
			holder.productLayout.removeAllViews();
			for (final ProductInfo productInfo : orderInfo.getUnionObjList()) {
				initProductLayout();
				// Drawback status 1 and 2 only set the status text, while 0 hides it and shows
				// agree and refuse buttons instead. Refuse opens a separate activity with the
				// order, product and drawback type; agree fills the refund fields and the dialog
				// for refundOrder.
				if (type == 4) {// 退款管理
					if (productInfo.getDrawBackStatus() == 1) {
						productStatus.setText(context.getResources()
								.getString(R.string.index_fragment_refunding));
					} else if (productInfo.getDrawBackStatus() == 2) {
						productStatus.setText(context.getResources()
								.getString(R.string.index_fragment_refused));
					} else if (productInfo.getDrawBackStatus() == 0) {
						refundLayout.setVisibility(View.VISIBLE);
						productStatus.setVisibility(View.GONE);
						refuseRefund.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context,
										OrderRefuseRefundActivity.class);
								intent.putExtra("orderNo",
										orderInfo.getOrderNo());
								intent.putExtra("commodityOrderId",
										productInfo.getObjOrderId());
								intent.putExtra("drawbackType",
										orderInfo.getType());
								context.startActivity(intent);
							}
						});
						agreeRefund.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								clickOrderInfo = orderInfo;
								drawbackType = orderInfo.getType();
								commodityOrderId = productInfo.getObjOrderId();
								actionType = ACTON_AGREE_REFUND_TYPE;
								dialogTitle
										.setText(context
												.getResources()
												.getString(
														R.string.index_fragment_refund));
								dialogMessage
										.setText(context
												.getResources()
												.getString(
														R.string.index_fragment_refund_refuse_message));
								dialog.show();
							}
						});
					}

				}
				productName.setText(productInfo.getObjName());
				// Null, empty or whitespace-only picture addresses fall back to the default
				// drawable instead of being loaded.
				if (productInfo.getObjPic() != null
						&& !productInfo.getObjPic().trim().isEmpty()) {
					PhotoUtils.showImage(productImage, productInfo.getObjPic(),
							R.drawable.user_default);
				} else {
					productImage.setImageResource(R.drawable.user_default);
				}
				// Price text is the currency symbol string followed directly by the product's
				// commit price.
				productPrice.setText(context.getResources().getString(
						R.string.symbol)
						+ productInfo.getCommitPrice());
				// Order type 3 puts the visit time and timeFlag in the count slot and hides the
				// image; type 2 shows the image and leaves the count text as inflated; any other
				// type shows the count tip followed by the amount, such as the tip and then 2.
				if (orderInfo.getType() == 3) {
					productCount
							.setText(context
									.getResources()
									.getString(
											R.string.index_fragment_visit_time_tip)
									+ productInfo.getVisitTime()
									+ " "
									+ productInfo.getTimeFlag());
					productImage.setVisibility(View.GONE);
				} else if (orderInfo.getType() == 2) {
					productImage.setVisibility(View.VISIBLE);
				} else {
					productCount.setText(context.getResources().getString(
							R.string.index_fragment_count_tip)
							+ productInfo.getObjAmount());
					productImage.setVisibility(View.VISIBLE);
				}
				holder.productLayout.addView(productView,
						new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
			}
		}

		holder.totalPrice.setText(context.getResources()
				.getString(R.string.symbol) + orderInfo.getTotalPrice());

		// Direct array index, so a status of 2 shows the third label.
		holder.historyOrderStatus.setText(status[orderInfo.getStatus()]);
		// Pay method values other than 1 or 2 leave this text unchanged.
		if (orderInfo.getPayMethod() == 1) {
			holder.orderPayMehtod.setText(context.getResources().getString(
					R.string.index_fragment_payment_online));
		} else if (orderInfo.getPayMethod() == 2) {
			holder.orderPayMehtod.setText(context.getResources().getString(
					R.string.index_fragment_payment_local));
		}
		return convertView;
	}

	/**
	 * Posts status "2" for the order. On success the local entry at position is set to 2 and the
	 * list redrawn, so under type 3 that row switches to the waiting text; on failure the returned
	 * json is shown as a toast.
	 */
	public void modifyOrder(final String orderNo, final int position) {
		clientUtilsModifyOrder.httpPost("ModifyOrderFeeStatus",
				"/mms/servlet/modifyOrderFeeStatus", new ModifyOrderFeeStatus(
						orderNo, null, "2"));
		clientUtilsModifyOrder.setOnResultListener(new PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json,
					PagingResult pagingResult) {
				if (isSuccess) {
					orderInfos.get(position).setStatus(2);
					notifyDataSetChanged();
				} else {
					ToolUtil.showLongToast(context, json);
				}
			}
		});
	}

	/**
	 * Sends an agreement (first argument 1) for the product and drawback type saved by the agree
	 * click. On success it calls getOrderInfos on the running OrderListActivity, when there is
	 * one, rather than changing the list here; failures show the json as a toast.
	 */
	public void refundOrder(final String orderNo) {
		clientUtilsRefundOrder.httpPost("SaveSellerRefund",
				"/mms/servlet/saveSellerRefund", new SaveSellerRefund(1,
						drawbackType, commodityOrderId, orderNo, null, null));
		clientUtilsRefundOrder.setOnResultListener(new PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json,
					PagingResult pagingResult) {
				if (isSuccess) {
					if (OrderListActivity.getInstance() != null) {
						OrderListActivity.getInstance().getOrderInfos();
					}
				} else {
					ToolUtil.showLongToast(context, json);
				}
			}
		});
	}

	/**
	 * Caches one order row's views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout orderContact;
		ImageView customeIcon;
		TextView customeName;
		TextView waitForSure;

		TextView orderNoTitle;
		TextView orderNumber;
		TextView createTime;

		TextView totalPrice;

		// payment
		LinearLayout paymentLayout;
		TextView paymentCancelOrder;
		TextView paymentModifyPrice;
		// history
		LinearLayout historyLayout;
		TextView historyOrderStatus;
		// shellopping
		LinearLayout shelloppingLayout;
		TextView shelloppingCancelOrder;
		TextView shelloppingHaveService;

		LinearLayout productLayout;
		TextView orderPayMehtod;
	}
}
