/*
 * Lists notices page by page with pull-to-refresh and load-more. Every request goes through
 * httpGetData using the current pageNum. onPlatformExecuted either replaces or extends the list
 * shared with the adapter, depending on the page number returned by the server. Tapping a row
 * opens AdDetailActivity with that notice's id, and a successful return from SendAdActivity
 * reloads the first page.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.AdListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetNoticesForYs;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.titlebar.OneImageTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.AdListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 消息列表
 */
public class AdListActivity extends BaseActivity implements
		PlatformExecuteListener, AdapterView.OnItemClickListener {
	AdListAdapter adapter;

	AsyncHttpClientUtils httpClient;

	@InjectView(R.id.ad_list)
	AdListView listView;

	OneImageTitleBar oneImageTitleBar;
	/**
	 * Paging info from the last successful reply; onLoadMore uses it to pick the next page.
	 */
	AsyncHttpClientUtils.PagingResult pagingResult;

	@InjectView(R.id.empty)
	View emptyView;

	/**
	 * Page to request next; it starts at 1, and pageSize is fixed at 20 rows.
	 */
	int pageNum = 1;
	int pageSize = 20;

	@InjectView(R.id.add_ad_tv)
	TextView addAdTv;

	private static final int SEND_AD_REQUEST_CODE = 1000;

	/**
	 * The same list instance is handed to the adapter, so it is only ever changed in place and
	 * followed by notifyDataSetChanged.
	 */
	List<GetNoticesForYs.NoticeBriefInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.customer_managerment_ad_list_title);
		addAdTv.setOnClickListener(this);
		list = new ArrayList<GetNoticesForYs.NoticeBriefInfo>();
		adapter = new AdListAdapter(this, list);

		listView.setEmptyView(emptyView);
		listView.addFooterView();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		listView.setListener(new MyListViewListener() {

			public void onRefresh() {
				pageNum = 1;
				httpGetData();
			}

			public void onLoadMore() {
				// With no reply yet, the current pageNum is retried. Otherwise the next page
				// follows the last one returned, so after page 2 it asks for page 3. On the last
				// page it shows a toast and stops loading.
				if (pagingResult == null) {
					httpGetData();
				} else if (pagingResult.hasNextPage()) {
					pageNum = pagingResult.getPageNum() + 1;
					httpGetData();
				} else {
					ToolUtil.showShortToast(AdListActivity.this, R.string.sys_no_data);
					listView.stopLoadMore(false);
				}
			}
		});

		httpClient = new AsyncHttpClientUtils(this, this, true, null);
		httpGetData();
	}

	private void httpGetData() {
		httpClient.httpPost(null, "/hrs/servlet/getNoticesForYs",
				new GetNoticesForYs(pageSize, pageNum));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_ad_tv:
			Intent intent = new Intent(AdListActivity.this, SendAdActivity.class);
			startActivityForResult(intent, SEND_AD_REQUEST_CODE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A notice sent successfully reloads from page 1, so the new entry appears.
		if (requestCode == SEND_AD_REQUEST_CODE && resultCode == RESULT_OK) {
			pageNum = 1;
			httpGetData();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.ad_list_layout);

	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if (isSuccess) {
			GetNoticesForYs.GetNoticesForYsResponse rsp = (GetNoticesForYs.GetNoticesForYsResponse) GsonUtil
					.json2bean(result,
							GetNoticesForYs.GetNoticesForYsResponse.class);
			this.pagingResult = pagingResult;
			// The server's page number decides whether to clear: page 1 replaces the rows, and any
			// later page appends to them.
			if (this.pagingResult.getPageNum() == 1) {
				list.clear();
			}
			list.addAll(rsp.getList());
			adapter.notifyDataSetChanged();

		} else {
			// On failure the result text itself is shown as the toast.
			ToolUtil.showShortToast(this, result);
		}

		listView.stopRefresh();
		// Before any successful reply, pagingResult is null and load-more stays enabled.
		if (this.pagingResult != null) {
			listView.stopLoadMore(this.pagingResult.hasNextPage());
		} else {
			listView.stopLoadMore(true);
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception e) {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one, so position 1 maps to list index 0. Any position outside
		// 1..size, such as 0 or a row past the data, is ignored.
		if (position >= 1 && position <= list.size()) {
			String adId = list.get(position - 1).getId();
			Intent intent = new Intent(this, AdDetailActivity.class);
			intent.putExtra(AdDetailActivity.AD_ID_KEY, adId);
			startActivity(intent);
		}
	}

}
