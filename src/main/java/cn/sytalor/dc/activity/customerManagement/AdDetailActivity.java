/*
 * Shows one notice and the users it was sent to. onCreate reads the notice id from the launching
 * intent and posts a detail request. onPlatformExecuted receives both responses: the detail reply
 * fills the header fields and, when it lists recipients, starts a second request for their user
 * information. Each response is parsed into a field and then applied to the views through
 * rspHandler, so onPlatformExecuted does the network and parsing work and handleMessage does the
 * view updates.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchAllUserInformation;
import cn.sytalor.dc.platform.ViewNoticesForYs;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class AdDetailActivity extends BaseActivity implements
		PlatformExecuteListener {

	/**
	 * Intent extra key under which the caller passes the notice id; AdListActivity uses it when
	 * starting this screen.
	 */
	public static final String AD_ID_KEY = "id";

	@InjectView(R.id.send_follow_me_ckb)
	CheckBox sendFoloowMeCkb;

	@InjectView(R.id.send_object_count_tv)
	TextView sendObjectCountTv;

	@InjectView(R.id.ad_detail_send_date_tv)
	TextView sendAdDateTv;

	@InjectView(R.id.ad_detail_title_tv)
	TextView adTitleTv;

	@InjectView(R.id.ad_detail_content_tv)
	TextView adContentTv;
	@InjectView(R.id.send_object_gridView)
	GridView gridView;

	// 使用异步请求表单
	AsyncHttpClientUtils httpClient;
	/**
	 * Request-type tags that onPlatformExecuted compares against to tell the detail response from
	 * the user-info response, since both come back through the same callback.
	 */
	private static final String VIEW_AD_DETAIL_REQUEST_TYPE = "VIEW_AD_DETAIL_REQUEST_TYPE";
	private static final String SEARCH_USER_INFO_REQUEST_TYPE = "SEARCH_USER_INFO_REQUEST_TYPE";

	// 将请求结果更新到界面的handler
	private Handler rspHandler = new Handler() {

		// Reads the response fields set by onPlatformExecuted just before the message was sent.
		// The no-argument Handler is bound to the looper of the thread that built the activity, so
		// the view changes run there.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_AD_DETAIL_TO_UI:
				// Guards against a missing parsed detail response, in which case the fields keep
				// their layout defaults.
				if (viewNoticesForYsResponse != null) {
					sendFoloowMeCkb.setChecked(viewNoticesForYsResponse
							.isSendATMe());
					sendAdDateTv.setText(viewNoticesForYsResponse.getSendTime());
					adTitleTv.setText(viewNoticesForYsResponse.getTitle());
					adContentTv.setText(viewNoticesForYsResponse.getContent());
				}
				break;
			case UPDATE_USER_INFO_TO_UI:
				updateUserView();
				break;
			default:
				break;
			}
		}
	};

	private static final int UPDATE_AD_DETAIL_TO_UI = 200;

	private static final int UPDATE_USER_INFO_TO_UI = 201;

	/**
	 * Parsed detail response, written by onPlatformExecuted and read by rspHandler.
	 */
	ViewNoticesForYs.ViewNoticesForYsResponse viewNoticesForYsResponse;
	/**
	 * Recipient list shown in the grid; set only when the user-info reply reports isOk.
	 */
	List<SearchAllUserInformation.UserInformationBean> userInforList;
	SearchAllUserInformation.SearchAllUserInformationResponse searchAllUserInformationResponse;

	// 这里设置标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.customer_managerment_ad_detail_title);
		String id = getIntent().getStringExtra(AD_ID_KEY);

		// A null or empty id gives nothing to load, so the screen closes without sending a
		// request.
		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			// This activity is both the context and the PlatformExecuteListener, so replies for
			// both request types return to onPlatformExecuted.
			httpClient = new AsyncHttpClientUtils(this, this, true, null);
			httpClient.httpPost(VIEW_AD_DETAIL_REQUEST_TYPE,
					"/hrs/servlet/viewNoticesForYs",
					new ViewNoticesForYs(id));
		}
	}

	/**
	 * Rebuilds the grid from userInforList. Each user becomes a map whose "NickName" and
	 * "ImagePath" values SimpleAdapter binds to R.id.name and R.id.avatar in that order.
	 */
	private void updateUserView() {
		String[] from = { "NickName", "ImagePath" };
		int[] to = new int[] { R.id.name, R.id.avatar };
		List<Map<String, String>> datasource = new ArrayList<Map<String, String>>();
		for (SearchAllUserInformation.UserInformationBean userInfo : userInforList) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(from[0], userInfo.getNickName());
			map.put(from[1], userInfo.getImagePath());
			datasource.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, datasource,
				R.layout.ad_detail_user_item, from, to);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			// The avatar view receives the image path as textRepresentation and loads it through
			// PhotoUtils.showImageRound. Returning false for any other view lets SimpleAdapter
			// apply its default binding, which sets the nickname text.
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView) {
					ImageView im = (ImageView) view;
					PhotoUtils.showImageRound(im, textRepresentation);
					return true;
				}
				return false;
			}
		});
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.ad_detail_layout);

	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if (VIEW_AD_DETAIL_REQUEST_TYPE.equals(type)) {
			if (isSuccess) {
				viewNoticesForYsResponse = (ViewNoticesForYs.ViewNoticesForYsResponse) GsonUtil
						.json2bean(result,
								ViewNoticesForYs.ViewNoticesForYsResponse.class);

				// Joins the recipients' user accounts with commas and no trailing comma. For
				// accounts "u1" and "u2", i=0 appends "u1," and i=1, the last index, appends "u2",
				// giving "u1,u2".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < viewNoticesForYsResponse.getList().size(); i++) {
					if (i == viewNoticesForYsResponse.getList().size() - 1) {
						sb.append(viewNoticesForYsResponse.getList().get(i)
								.getUserAccount());
					} else {
						sb.append(viewNoticesForYsResponse.getList().get(i)
								.getUserAccount() + ",");
					}
				}
				// The user-info request is skipped when there are no recipients, so the grid stays
				// empty.
				if (viewNoticesForYsResponse.getList().size() != 0) {
					httpClient.httpPost(SEARCH_USER_INFO_REQUEST_TYPE,
							"/uums/servlet/searchAllUserInfoServlet",
							new SearchAllUserInformation(sb.toString()));
				}

				// Sent after the second request is posted, so the header fields update without
				// waiting for the user-info reply.
				rspHandler.sendEmptyMessage(UPDATE_AD_DETAIL_TO_UI);
			} else {
				ToolUtil.showShortToast(this, R.string.toast_view_ad_detail_error);
			}
		} else if (SEARCH_USER_INFO_REQUEST_TYPE.equals(type)) {
			if (isSuccess) {
				searchAllUserInformationResponse = (SearchAllUserInformation.SearchAllUserInformationResponse) GsonUtil
						.json2bean(
								result,
								SearchAllUserInformation.SearchAllUserInformationResponse.class);
				// A reply that transferred successfully but is not isOk leaves userInforList and
				// the grid unchanged.
				if (searchAllUserInformationResponse.isOk()) {
					userInforList = searchAllUserInformationResponse.getList();
					rspHandler.sendEmptyMessage(UPDATE_USER_INFO_TO_UI);
				}
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception e) {

	}

}
