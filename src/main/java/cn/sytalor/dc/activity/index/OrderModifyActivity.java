/*
 * Lets the user set new prices for the products of one order and save them. The intent supplies
 * the order number, order type, total and product list. loadDataView builds one row per product,
 * and a discount typed in a row posts a message whose handler stores the new price in the matching
 * ModifyContain and recomputes the total. Save sends per-item prices for order type 1, or the
 * order total for types 2 and 3. On success it flags OrderListActivity and OrderDetailActivity to
 * reload and closes.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.ModifyOrderFeeStatus;
import cn.sytalor.dc.platform.ModifyOrderPriceMessage;
import cn.sytalor.dc.platform.ModifyOrderPriceMessage.CommodityOrder;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.OrderInfo;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.photo.PhotoUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class OrderModifyActivity extends BaseActivity implements
	PlatformExecuteListener {

	private static final String MODIFY_ORDER_FEE_STATUS = "ModifyOrderFeeStatus";
	private static final String MODIFY_ORDER_PRICE = "ModifyOrderPriceMessage";
	private OneTextTitleBar titleBar;
	@InjectView(R.id.order_modify_layout)
	LinearLayout modifyLayout;
	@InjectView(R.id.total_price)
	TextView totalPriceTv;
	/**
	 * Starts as the intent's total and is replaced by the handler's recomputed sum after any
	 * discount edit; saving for types 2 and 3 sends this value.
	 */
	private double totalPrice;
	private String orderNo;
	private int orderType;
	private AsyncHttpClientUtils clientUtilsModifyOrder;
	private AsyncHttpClientUtils clientUtilsModifyPrice;
	/**
	 * One entry per product row, in product order; newPrice stays PRICE_NOT_MODIFY until a valid
	 * discount is entered.
	 */
	private List<OrderInfo.ProductInfo> productInfos;
	private List<ModifyContain> modifyContains;
	/**
	 * Marker for "keep the original price": the handler treats any negative newPrice as unchanged,
	 * and save sends only rows with newPrice >= 0.
	 */
	private static final double PRICE_NOT_MODIFY = -1;

	@Override
	protected void setContentView() {
		setContentView(R.layout.index_order_modify_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.index_fragment_modify_order_price);
		// titleBar is assigned in createTitleBar, which must have run by this point.
		titleBar.setText(R.string.index_fragment_save);
		// Each request kind has its own client, and both report to this activity's
		// onPlatformExecuted.
		clientUtilsModifyOrder = new AsyncHttpClientUtils(this, this, true,
			null);
		clientUtilsModifyPrice = new AsyncHttpClientUtils(this, this, true,
			null);
		Intent intent = getIntent();
		if (intent != null) {
			orderNo = intent.getStringExtra("orderNo");
			orderType = intent.getIntExtra("orderType", 0);
			totalPrice = intent.getDoubleExtra("totalPrice", 0);
			productInfos = intent
				.getParcelableArrayListExtra("productList");
		}
		// Must be created before loadDataView, which fills it.
		modifyContains = new ArrayList<OrderModifyActivity.ModifyContain>();
		loadDataView();
	}

	public void loadDataView() {
		modifyLayout.removeAllViews();
		// This local total shadows the field and only feeds the label, e.g. 2 × 20.0 + 1 × 5.0
		// shows 45.0; the field keeps the intent's total.
		double totalPrice = 0;
		for (final OrderInfo.ProductInfo productInfo : productInfos) {
			ModifyContain modifyContain = new ModifyContain();
			modifyContain.setId(productInfo.getObjOrderId());
			modifyContain.setCount(productInfo.getObjAmount());
			// Every row starts with no new price, so an untouched row counts at its committed
			// price.
			modifyContain.setNewPrice(PRICE_NOT_MODIFY);
			modifyContain.setOldPrice(productInfo.getCommitPrice());
			modifyContains.add(modifyContain);
			totalPrice += productInfo.getCommitPrice()
				* productInfo.getObjAmount();
			View productView = getLayoutInflater().inflate(
				R.layout.index_order_modify_price_item, null);
			ImageView productImage = (ImageView) productView
				.findViewById(R.id.product_image);
			TextView productName = (TextView) productView
				.findViewById(R.id.product_name);
			TextView productCount = (TextView) productView
				.findViewById(R.id.product_count);
			TextView productPrice = (TextView) productView
				.findViewById(R.id.product_price);
			final EditText productDiscount = (EditText) productView
				.findViewById(R.id.product_discount);
			final EditText productRealPrice = (EditText) productView
				.findViewById(R.id.product_real_price);
			productDiscount.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The change is posted to the handler rather than applied here, and
					// handleMessage updates the row and the total.
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putSerializable("id", productInfo.getObjOrderId());
					// Clearing the discount puts the row back to its original price and restores
					// both hints.
					if (!s.toString().isEmpty()) {
						double discount = 0;
						try {
							// The discount is entered in tenths. "8" gives 0.8 × price and "8.5"
							// gives 0.85 × price, so a 20.00 item with "8" becomes 16.00.
							// Unparseable text leaves the item at its original price.
							discount = Double.parseDouble(s.toString().trim()) / 10d;
						} catch (NumberFormatException e) {
							productRealPrice.setText("");
							bundle.putDouble("newPrice", PRICE_NOT_MODIFY);
							message.setData(bundle);
							handler.sendMessage(message);
							return;
						}
						productRealPrice.setText(String.format(
							"%.2f",
							discount * productInfo.getCommitPrice()));
						// The price that is kept and sent is the one shown, rounded to two places.
						bundle.putDouble("newPrice", BigDecimal.valueOf(discount
							* productInfo.getCommitPrice()).setScale(2, RoundingMode.HALF_UP).doubleValue());
					} else {
						productDiscount.setHint(getResources().getString(
							R.string.index_fragment_discount));
						productRealPrice.setText("");
						productRealPrice.setHint(getResources().getString(
							R.string.index_fragment_purchase_price));
						bundle.putDouble("newPrice", PRICE_NOT_MODIFY);
					}
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
			productName.setText(productInfo.getObjName());
			if (productInfo.getObjPic() == null
				|| productInfo.getObjPic().trim().isEmpty()) {
				productImage.setImageResource(R.drawable.user_default);
			} else {
				PhotoUtils.showImage(productImage, productInfo.getObjPic(),
					R.drawable.user_default);
			}
			productPrice.setText(getResources().getString(R.string.symbol)
				+ productInfo.getCommitPrice());
			// Type 3 shows a visit time and hides the image, type 1 shows the quantity, and other
			// types hide the count line.
			if (orderType == 3) {
				productCount.setText(getResources().getString(
					R.string.index_fragment_visit_time_tip)
					+ productInfo.getVisitTime()
					+ " "
					+ productInfo.getTimeFlag());
				productImage.setVisibility(View.GONE);
			} else if (orderType == 1) {
				productCount.setText(getResources().getString(
					R.string.index_fragment_count_tip)
					+ productInfo.getObjAmount());
				productImage.setVisibility(View.VISIBLE);
			} else {
				productCount.setVisibility(View.GONE);
				productImage.setVisibility(View.VISIBLE);
			}
			modifyLayout.addView(productView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The double is joined as is, so 45.0 shows as "￥45.0", while the handler formats the
		// total to two places.
		totalPriceTv.setText("￥" + totalPrice);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_right_layout_text: {
				// Only rows with a new price are sent, and each CommodityOrder goes into both
				// lists; with no edits both lists are empty and still posted.
				if (orderType == 1) {
					List<CommodityOrder> commodityOrderIdList = new ArrayList<CommodityOrder>();
					List<CommodityOrder> priceList = new ArrayList<CommodityOrder>();
					for (ModifyContain modify : modifyContains) {
						if (modify.getNewPrice() >= 0) {
							CommodityOrder commodity = new CommodityOrder();
							commodity.setCommodityOrderId(modify.getId());
							commodity.setPrice(modify.getNewPrice());
							commodityOrderIdList.add(commodity);
							priceList.add(commodity);
						}
					}
					modifyCommodityPrice(commodityOrderIdList, priceList);
				} else if (orderType == 2) {
					// Types 2 and 3 save a single order-level price, the current totalPrice.
					modifyOrder(orderNo, totalPrice);
				} else if (orderType == 3) {
					modifyOrder(orderNo, totalPrice);
				}
				break;
			}
			default:
				break;
		}
	}

	public void modifyOrder(String orderNo, double newPrice) {
		clientUtilsModifyOrder.httpPost(MODIFY_ORDER_FEE_STATUS,
			"/mms/servlet/modifyOrderFeeStatus", new ModifyOrderFeeStatus(
				orderNo, newPrice, null));
	}

	public void modifyCommodityPrice(List<CommodityOrder> commodityOrderIdList,
		List<CommodityOrder> priceList) {
		clientUtilsModifyPrice.httpPost(MODIFY_ORDER_PRICE,
			"/mms/servlet/editOrderPrice", new ModifyOrderPriceMessage(
				commodityOrderIdList, priceList));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
		String result, PagingResult pagingResult) {
		// Both successful replies mark the list and detail screens for reload and then close; a
		// failure leaves this screen open for another try.
		if (type.equals(MODIFY_ORDER_FEE_STATUS)) {
			if (isSuccess) {
				if (OrderListActivity.getInstance() != null) {
					OrderListActivity.getInstance().isEditSuccess = true;
				}
				if (OrderDetailActivity.getInstance() != null) {
					OrderDetailActivity.getInstance().isEditSuccess = true;
				}
				finish();
			}
		} else if (type.equals(MODIFY_ORDER_PRICE)) {
			if (isSuccess) {
				if (OrderListActivity.getInstance() != null) {
					OrderListActivity.getInstance().isEditSuccess = true;
				}
				if (OrderDetailActivity.getInstance() != null) {
					OrderDetailActivity.getInstance().isEditSuccess = true;
				}
				finish();
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception ex) {

	}

	/**
	 * Price state of one product row: committed price, quantity, and the edited price or
	 * PRICE_NOT_MODIFY.
	 */
	class ModifyContain {
		private String id;
		private int count;
		private double oldPrice;
		private double newPrice;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public double getOldPrice() {
			return oldPrice;
		}

		public void setOldPrice(double oldPrice) {
			this.oldPrice = oldPrice;
		}

		public double getNewPrice() {
			return newPrice;
		}

		public void setNewPrice(double newPrice) {
			this.newPrice = newPrice;
		}
	}

	/**
	 * Runs once for each discount edit and keeps modifyContains, totalPrice and the total label in
	 * step.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String id = bundle.getString("id");
			double newPrice = bundle.getDouble("newPrice");
			// The total is rebuilt from all rows, e.g. A: 2 × 20.00 edited to 16.00, plus B: 1 ×
			// 5.00 unchanged, gives 2 × 16.00 + 1 × 5.00 = ￥37.00.
			totalPrice = 0;
			for (int i = 0; i < modifyContains.size(); i++) {
				// The row whose id matches the message takes the new price and is counted with it;
				// every other row counts its stored new price, or its old price if it has none.
				if (modifyContains.get(i).getId().equals(id)) {
					modifyContains.get(i).setNewPrice(newPrice);
					if (newPrice < 0) {
						totalPrice += modifyContains.get(i).getOldPrice()
							* modifyContains.get(i).getCount();
					} else {
						totalPrice += modifyContains.get(i).getCount()
							* newPrice;
					}
				} else {
					if (modifyContains.get(i).getNewPrice() < 0) {
						totalPrice += modifyContains.get(i).getOldPrice()
							* modifyContains.get(i).getCount();
					} else {
						totalPrice += modifyContains.get(i).getNewPrice()
							* modifyContains.get(i).getCount();
					}
				}
			}
			totalPriceTv.setText("￥" + String.format("%.2f", totalPrice));
		}
	};
}
