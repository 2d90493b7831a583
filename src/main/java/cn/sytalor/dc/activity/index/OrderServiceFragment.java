/*
 * Shows one page at a time of the order search for the order list screen in a list with
 * pull-to-refresh and load-more. Keyword, mainOpt and type come from OrderListActivity's static
 * instance, so that activity must exist before this view is created. Page 1 is loaded once on view
 * creation, a refresh reloads page 1, and load-more asks for the stored page number plus one.
 * onPlatformExecuted merges each reply into orderInfos, clearing it for page 1, and shows or hides
 * the load-more footer.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.OrderListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetOrderInfoMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.OrderInfo;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.MyOrderListView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class OrderServiceFragment extends BaseFragment implements PlatformExecuteListener {
	private static final String GET_ORDER_INFO = "searchOrderInfoList";
	public static final int PAGE_SIZE = 20;
	/**
	 * Set by the list's gestures and cleared when the matching reply arrives, so only the gesture
	 * that started the request has its indicator stopped.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private AsyncHttpClientUtils clientUtilsGetOrderInfo;
	@InjectView(R.id.order_list)
	MyOrderListView orderList;
	private OrderListAdapter adapter;
	private List<OrderInfo> orderInfos; 
	/**
	 * Paging state from the last successful reply; onLoadMore reads its page number, so it relies
	 * on an earlier page having loaded.
	 */
	private AsyncHttpClientUtils.PagingResult pagingResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientUtilsGetOrderInfo = new AsyncHttpClientUtils(this.getActivity(), this, true, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_order_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initOrderList();
		getOrderInfo(null, 1);
	}
	
	private void initOrderList(){
		orderInfos = new ArrayList<OrderInfo>();
		adapter = new OrderListAdapter(getActivity(), orderInfos,OrderListActivity.getInstance().type);
		orderList.setAdapter(adapter);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 表头（下拉刷新）和表尾（加载更多）不是数据行
				if (arg2 < 1 || arg2 > orderInfos.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("orderNo", orderInfos.get(arg2 - 1).getOrderNo());
				intent.putExtra("orderType", OrderListActivity.getInstance().type);
				intent.putExtra("type", OrderListActivity.getInstance().type);
				startActivity(intent);
			}
		});
		
		orderList.setListener(new MyListViewListener() {

			@Override
			public void onRefresh() {//刷新
				isRefresh = true;
				orderList.stopRefresh();
				getOrderInfo(OrderListActivity.getInstance().keyWordEdt.getText().toString(), 1);
			}

			@Override
			public void onLoadMore() {//加载更多
				isLoadMore = true;
				orderList.stopLoadMore();
				getOrderInfo(OrderListActivity.getInstance().keyWordEdt.getText().toString(), pagingResult.getPageNum() + 1);
			}
		});
	}
	
	private void stopLoading() {
		orderList.stopRefresh();
		orderList.stopLoadMore();
	}
	
	public void getOrderInfo(String keyText, int pageNum) {
		clientUtilsGetOrderInfo.httpPost(GET_ORDER_INFO, "/mms/servlet/searchOrderInfoList", 
				new GetOrderInfoMessage(OrderListActivity.getInstance().mainOpt,keyText, 1, PAGE_SIZE, pageNum));
	}
	
	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if (type.equals(GET_ORDER_INFO)) {
			if (isRefresh) {
				orderList.stopRefresh();
				isRefresh = false;
			}
			if (isLoadMore) {
				orderList.stopLoadMore();
				isLoadMore = false;
			}
			if (isSuccess) {
				GetOrderInfoMessage.GetOrderInfoResponse rsp = (GetOrderInfoMessage.GetOrderInfoResponse) GsonUtil
						.json2bean(result, GetOrderInfoMessage.GetOrderInfoResponse.class);
				if (rsp != null) {
					// The footer is shown only while the server reports a further page, which
					// limits load-more to pages that exist.
					if (pagingResult.hasNextPage()) {
						orderList.addFooterView();
					}else {
						orderList.removeFooterView();
					}
					
					this.pagingResult = pagingResult;
					// Page 1 replaces the current rows, for a first load or a refresh; any later
					// page is appended to the rows already shown.
					if (pagingResult.getPageNum() == 1) {
						orderInfos.clear();
					}
					orderInfos.addAll(rsp.getList());
					adapter.notifyDataSetChanged();
				}
			}
			
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type,Exception e) {
	}
}
