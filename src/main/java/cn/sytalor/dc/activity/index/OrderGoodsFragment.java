/*
 * Shows one page-at-a-time list of orders fetched from the server for the screen hosted by
 * OrderListActivity. The first load asks for page 1 with no keyword. Pull-to-refresh asks again
 * for page 1 with the host's search text, and load-more asks for the page after the last one
 * received. Each reply comes back through onPlatformExecuted, matched by its request tag: page 1
 * replaces the list, later pages are appended, and the footer is shown only while the server
 * reports another page. The order type, mainOpt and keyword are all read from the
 * OrderListActivity singleton, so that activity must exist before any request is made.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.OrderListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.GetOrderInfoMessage;
import cn.sytalor.dc.platform.GetOrderInfoMessage.GetOrderInfoResponse;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.OrderInfo;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.MyOrderListView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class OrderGoodsFragment extends BaseFragment implements
	PlatformExecuteListener {

	/**
	 * Request tag passed to httpPost and compared in onPlatformExecuted, so only replies to this
	 * request touch the list.
	 */
	private static final String GET_ORDER_INFO = "searchOrderInfoList";
	private AsyncHttpClientUtils clientUtilsGetOrderInfo;
	private OrderListAdapter adapter;
	private List<OrderInfo> orderInfos;
	public final static int PAGE_SIZE = 20;
	/**
	 * Paging data of the last successful reply; onLoadMore reads its page number to choose the
	 * next page.
	 */
	private PagingResult pagingResult;
	/**
	 * Set when a pull-to-refresh or load-more starts and cleared when any reply for this tag
	 * arrives, successful or not.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	@InjectView(R.id.order_list)
	MyOrderListView orderList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing this fragment as the listener routes every reply from this client to
		// onPlatformExecuted.
		clientUtilsGetOrderInfo = new AsyncHttpClientUtils(getActivity(), this,
			true, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_order_list_fragment, container,
			false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initOrderList();
		// Initial load: page 1 with a null keyword, before the user has typed anything.
		getOrderInfo(null, 1);
	}

	private void initOrderList() {
		// The adapter is given this same list object; afterwards it is only cleared and appended
		// to, never reassigned, and notifyDataSetChanged tells the adapter to redraw it.
		orderInfos = new ArrayList<OrderInfo>();
		adapter = new OrderListAdapter(getActivity(), orderInfos,
			OrderListActivity.getInstance().type);
		orderList.setAdapter(adapter);
		orderList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// 表头（下拉刷新）和表尾（加载更多）不是数据行
				if (position < 1 || position > orderInfos.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
					OrderDetailActivity.class);
				// Rows are shifted by one for the header, so a tap on position 1 opens
				// orderInfos.get(0).
				intent.putExtra("orderNo", orderInfos.get(position - 1)
					.getOrderNo());
				intent.putExtra("orderType",
					OrderListActivity.getInstance().type);
				intent.putExtra("type", OrderListActivity.getInstance().type);
				startActivity(intent);
			}
		});
		orderList.setListener(new MyListViewListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				orderList.stopRefresh();
				getOrderInfo(OrderListActivity.getInstance().keyWordEdt
					.getText().toString(), 1);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				orderList.stopLoadMore();
				// Requests the page after the last one received, so after page 2 has loaded this
				// asks for page 3.
				getOrderInfo(OrderListActivity.getInstance().keyWordEdt
					.getText().toString(), pagingResult.getPageNum() + 1);

			}
		});
	}

	private void stopLoading() {
		orderList.stopRefresh();
		orderList.stopLoadMore();
	}

	/**
	 * Each call sends a new request with the host's mainOpt, a fixed 0, PAGE_SIZE and the given
	 * page; nothing here stops two requests from overlapping.
	 */
	public void getOrderInfo(String keyText, int pageNum) {
		clientUtilsGetOrderInfo.httpPost(
			GET_ORDER_INFO,
			"/mms/servlet/searchOrderInfoList",
			new GetOrderInfoMessage(OrderListActivity.getInstance().mainOpt,
				keyText, 0, PAGE_SIZE, pageNum));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
		String result, PagingResult pagingResult) {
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
				GetOrderInfoResponse response = (GetOrderInfoResponse) GsonUtil
					.json2bean(result, GetOrderInfoResponse.class);
				if (response != null) {
					// The footer, which carries load-more, is kept only while the server reports a
					// further page.
					if (pagingResult.hasNextPage()) {
						orderList.addFooterView();
					} else {
						orderList.removeFooterView();
					}
					OrderGoodsFragment.this.pagingResult = pagingResult;
					// A reply for page 1, from a refresh or a new search, replaces the list
					// instead of being appended to it.
					if (pagingResult.getPageNum() == 1) {
						orderInfos.clear();
					}
					orderInfos.addAll(response.getList());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception ex) {

	}
}
