/*
 * Shows the doctor's service orders and total income in a paged list, optionally filtered to one
 * month chosen from a bottom wheel dialog. loadData calls nextPage and then posts the order
 * request with monthKeyword, the constant 21 and getCurPage(). The reply arrives in
 * onPlatformExecuted, which shows the total, sets the record count and appends rows to listData,
 * the list that is handed to the adapter. Choosing a month or "全部" sets monthKeyword and calls
 * handleRefresh, which clears the list and loads from the start.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MyListActivity;
import cn.sytalor.dc.adapter.AllOrderListAdapter;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetDoctorOrderCount;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.wheel.WheelMainNoDay;
import cn.sytalor.dc.widget.MyCalendarNoDayDialog;
import cn.sytalor.dc.widget.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

/**
 * @Description:医生收入展示页面
 */
public class PersonalIncomeActivity extends MyListActivity implements
		PlatformExecuteListener {

	private static final String GET_DOCTOR_ORDERCOUNT = "getDoctorOrderCount";

	@InjectView(R.id.total_income)
	TextView totalIncome;

	@InjectView(R.id.choose_result_month_id)
	TextView chooseResultText;

	@InjectView(R.id.choose_date_image_btn)
	ImageView chooseDateImage;

	@InjectView(R.id.dc_order_list_view)
	ListView incomeListView;

	/**
	 * Points at the same view id as incomeListView, cast to MyListView in
	 * createListViewFromLayout.
	 */
	private MyListView dataListView;

	private WheelMainNoDay wheelMain;

	private View timePicker1;

	private Dialog downDialog;

	/**
	 * One map per order, keyed orderTime, orderNo, price and serviceName; pages are appended one
	 * after another.
	 */
	private ArrayList<WeakHashMap<String, Object>> listData;

	/**
	 * Sent with every request next to the current page number.
	 */
	private final int COLUMN = 21;

	/**
	 * 月对账单查询关键字
	 */
	private String monthKeyword;

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_income);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setTitle(this.getResources().getString(
				R.string.personal_center_my_income));

		/**
		 * 设置按钮监听器
		 */
		chooseDateImage.setOnClickListener(this);

		// Created before loadData so the first page's rows have a list to go into.
		listData = new ArrayList<WeakHashMap<String, Object>>();

		loadData();

	}

	private void loadData() {
		// nextPage runs first, so getCurPage() is read after it when the request is built.
		nextPage();

		getDoctorOrderCountMethod();
	}

	/**
	 * 
	 * 医生服务对账查询，包括全部和月对账查询
	 * 
	 */
	public void getDoctorOrderCountMethod() {

		String progressDialogContent = getResources().getString(
				R.string.service_of_progress_content);

		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this,
				true, progressDialogContent);

		// The same type key is used for the first page, later pages and refreshes; all replies go
		// through one branch.
		clientUtils.httpPost(GET_DOCTOR_ORDERCOUNT,
				"/hrs/servlet/getDoctorAllOrder",
				new GetDoctorOrderCount(monthKeyword, COLUMN, getCurPage()));

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.choose_date_image_btn:
			showBottomCalendarWheelDialog(this);
			break;
		default:
			break;
		}

	}

	private void showBottomCalendarWheelDialog(final Activity mActivity) {

		downDialog = new MyCalendarNoDayDialog(mActivity,
				R.style.MyCalendarDialog);

		downDialog.setCanceledOnTouchOutside(true);
		downDialog.setCancelable(true);
		downDialog.show();

		WindowManager windowManager = mActivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
		// The width is set after show() so the dialog spans the display.
		lp.width = display.getWidth();
		downDialog.getWindow().setAttributes(lp);

		// 设置dialog的显示位置
		Window window = downDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画

		timePicker1 = (View) this.downDialog.findViewById(R.id.timePicker1);
		this.wheelMain = new WheelMainNoDay(this.timePicker1);

		this.wheelMain.initDateTimePicker(this);

		TextView buttonsure = (TextView) this.downDialog
				.findViewById(R.id.choose_date_ok_id);

		TextView tvChooseAllDate = (TextView) this.downDialog
				.findViewById(R.id.choose_all_date_id);

		// The "all" option is turned on for this dialog.
		tvChooseAllDate.setVisibility(View.VISIBLE);

		tvChooseAllDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/**
				 * 设置默认搜索参数为空
				 */
				monthKeyword = null;

				// monthKeyword is cleared before handleRefresh because loadData reads it when
				// building the request.
				handleRefresh();

				PersonalIncomeActivity.this.chooseResultText.setText("全部");

				PersonalIncomeActivity.this.downDialog.dismiss();
			}
		});

		buttonsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ToolUtil.showLongToast(mActivity,
						PersonalIncomeActivity.this.wheelMain.getTime());

				// The wheel's time string is shown in a toast, then used as both the query keyword
				// and the label.
				String endDate = PersonalIncomeActivity.this.wheelMain
						.getTime();

				/**
				 * 进行网络查询的key word
				 */
				monthKeyword = endDate;

				// Same order as the "all" handler: set the keyword, then refresh.
				handleRefresh();

				chooseResultText.setText(endDate);

				PersonalIncomeActivity.this.downDialog.dismiss();
			}
		});

	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {

		if (type.equals(GET_DOCTOR_ORDERCOUNT)) {

			if (isSuccess) {

				GetDoctorOrderCount.GetDoctorOrderCountResponse rsp = (GetDoctorOrderCount.GetDoctorOrderCountResponse) GsonUtil
						.json2bean(result,
								GetDoctorOrderCount.GetDoctorOrderCountResponse.class);

				if (rsp != null) {

					String totalPrice = rsp.getTotalPrice();

					if (!TextUtils.isEmpty(totalPrice)) {
						totalIncome.setText(totalPrice);
					}

					List<GetDoctorOrderCount.DoctorOrderCountBean> list = rsp
							.getServiceRecordList();

					// setTotalSize takes the number of records (compared with the rows shown), not
					// the page count.
					int totalPage = pagingResult.getTotalCount();

					// setTotalSize runs before the rows are appended, because
					// updatePutawayDataList reads getTotalSize.
					if (null != list && list.size() > 0) {
						setTotalSize(totalPage);
						updatePutawayDataList(list);
					} else {
						// 空数据视图
						displayViewFromViewFlipper(2);
					}

				} else {
					// A reply that cannot be parsed shows the empty view; a failed request changes
					// nothing.
					displayViewFromViewFlipper(2);
				}

			}

		}

	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception exception) {

	}

	/**
	 * 处理翻页内容
	 * 
	 * @param list
	 */
	private void updatePutawayDataList(
			List<GetDoctorOrderCount.DoctorOrderCountBean> list) {

		// When isScrollHeader() is true, a footer view is added before the page is appended.
		if (dataListView.isScrollHeader()) {
			dataListView.addFooterView();
		}

		// listData is the adapter's list: each page is appended to it; handleRefresh empties it
		// through clearData().

		// 网络返回数据个数
		int listSize = list.size();

		int curSize = dataListView.getAdapterCount();

		int totalSize = getTotalSize();

		// Example: with 30 records in total, 21 rows already shown and a page of 9, the rows grow
		// to 30; a later page finds 30 not below 30 and appends nothing.
		if (curSize < totalSize) {

			for (int k = 0; k < listSize; k++) {

				GetDoctorOrderCount.DoctorOrderCountBean item = list.get(k);

				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();

				map.put("orderTime", item.getOrderTime());
				map.put("orderNo", item.getOrderNo());
				map.put("price", item.getPrice());
				map.put("serviceName", item.getServiceName());

				listData.add(map);

			}

			dataListView.setList(listData);
		}

		// 1：正常数据视图，2：空数据视图
		if (!dataListView.getAdapter().isEmpty()) {
			displayViewFromViewFlipper(1);
		} else {
			displayViewFromViewFlipper(2);
		}

		resetListViewScrollStatus();

		// Ends the loading state so the next page can be requested.
		setLoadFinish();

	}

	@Override
	protected int getViewFlipperResid() {

		return R.id.my_order_vf_listView;
	}

	@Override
	protected void handleNextPage() {
		// A next page goes through loadData, so it keeps the current monthKeyword.
		loadData();
	}

	@Override
	protected void handleRefresh() {

		if (this.dataListView != null) {
			// The rows are cleared and the list reset before reloading, so the new query's first
			// page does not land after the old rows.
			this.dataListView.clearData();
		}

		resetListView();
		loadData();

	}

	@Override
	protected MyListView createListViewFromLayout() {

		this.dataListView = (MyListView) findViewById(R.id.dc_order_list_view);
		return dataListView;
	}

	@Override
	protected MyArrayListAdapter<WeakHashMap<String, Object>> createAdapter() {

		// The adapter that displays the listData maps.
		return new AllOrderListAdapter(this);
	}

}
