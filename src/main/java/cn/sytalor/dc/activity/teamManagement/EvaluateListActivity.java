/*
 * Loads doctor evaluations with one POST request and lists them, and offers a popup list of doctor
 * names to filter the list. The reply is parsed with Gson, and refreshUI fills the adapter and
 * builds the name list. Choosing a name swaps the adapter's list for either the full list or a
 * filtered one. shownListData always points at whatever list the adapter currently shows, so a tap
 * on a row opens the evaluation history for the right doctor account.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.EvaluateContentListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetDoctorEvaluate;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 评价管理
 *
 */

public class EvaluateListActivity extends BaseActivity implements
		PlatformExecuteListener {
	private final String GET_DOCTOR_EVALUATE = "getDoctorEvaluate";

	@InjectView(R.id.list_view_evaluate_id)
	ListView evaluateListView;
	@InjectView(R.id.name_layout_id)
	LinearLayout nameSearchLayout;
	@InjectView(R.id.name_text_id)
	TextView nameText;

	private EvaluateContentListAdapter myAdapter;
	private List<GetDoctorEvaluate.doctorEvaluateBean> listData;
	// 当前列表中显示的数据
	private List<GetDoctorEvaluate.doctorEvaluateBean> shownListData;
	private View parentView;
	private PopupWindow popu;
	private ListView listView;
	private List<HashMap<String, String>> data;
	private List<String> nameList;
	/**
	 * Reused for every filter: cleared and refilled, never replaced, so shownListData may point to
	 * this same object.
	 */
	private List<GetDoctorEvaluate.doctorEvaluateBean> searchResultListData = new ArrayList<GetDoctorEvaluate.doctorEvaluateBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("评价管理");
		myAdapter = new EvaluateContentListAdapter(this);
		parentView = findViewById(R.id.search_title_layout_id);
		View contentView = LayoutInflater.from(this).inflate(R.layout.sick_popu_layout, null);
		// The popup fills the whole screen; only its inner list is resized below, and touches
		// outside that list close it.
		popu = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwin_default_bg));
		popu.update();
		popu.setOutsideTouchable(true);
		popu.setTouchable(true);
		popu.setFocusable(true);
		// 根据layout的手机屏幕大小dp，在代码中重新设置popu的大小
		listView = (ListView) contentView.findViewById(R.id.sick_listview_1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		// Narrows the name list to a third of the screen width and sets its height to 500 pixels.
		params.width = ToolUtil.getScreenWidth(this) / 3;
		params.height = 500;
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ListView popLayout = (ListView) contentView.findViewById(R.id.sick_listview_1);

				int top = popLayout.getTop();
				int bottom = popLayout.getBottom();
				int y = (int) event.getY();
				// Dismisses only on finger-up above the list's top or below its bottom; returning
				// true consumes every touch on the popup background.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom) {
						popu.dismiss();
					}
				}
				return true;
			}
		});
		nameSearchLayout.setOnClickListener(this);
		// 点击事件查看评价历史记录
		evaluateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GetDoctorEvaluate.doctorEvaluateBean bean =
						shownListData.get(position);
				String dcAccount = bean.getDoctorAccount();
				Intent intent = new Intent(EvaluateListActivity.this, HistoryEvaluateListActivity.class);
				// Passes the tapped row's doctor account to HistoryEvaluateListActivity under the
				// "dcAcount" key.
				intent.putExtra("dcAcount", dcAccount);
				startActivity(intent);
			}
		});
		// 获取列表信息
		getEvaluateListData();
	}

	/**
	 * 获取评价列表的数据
	 */
	public void getEvaluateListData() {
		String progressDialogContent = getResources().getString(R.string.service_of_progress_content);
		AsyncHttpClientUtils asyncHttpClientUtils = new AsyncHttpClientUtils(EvaluateListActivity.this, this,
				true, progressDialogContent);
		asyncHttpClientUtils.httpPost(GET_DOCTOR_EVALUATE, "/hrs/servlet/getDoctorEvaluate", new GetDoctorEvaluate());
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.evaluate_list_layout);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 点击搜索按钮的事件
			case R.id.name_layout_id:
				// Tapping the name area toggles the popup below the search title view.
				if (popu.isShowing()) {
					popu.dismiss();
				} else {
					popu.showAsDropDown(parentView);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Hides the soft keyboard only when the window's decor view already exists, using its window
	 * token.
	 */
	public void hideView() {
		View view = getWindow().peekDecorView();

		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result,
								   AsyncHttpClientUtils.PagingResult pagingResult) {
		if (isSuccess) {
			if (type.equals(GET_DOCTOR_EVALUATE)) {
				// A null from the Gson helper leaves the screen unchanged; failed requests are not
				// reported here either.
				GetDoctorEvaluate.DoctorEvaluateInfoResponse rsp = (GetDoctorEvaluate.DoctorEvaluateInfoResponse)
						GsonUtil.json2bean(result, GetDoctorEvaluate.DoctorEvaluateInfoResponse.class);
				if (rsp != null) {
					refreshUI(rsp);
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

	private void refreshUI(GetDoctorEvaluate.DoctorEvaluateInfoResponse rsp) {
		listData = rsp.getDoctorEvaluateResultList();
		// An empty or missing list leaves the previous adapter and popup entries in place.
		if (listData != null && listData.size() > 0) {
			myAdapter.setList(listData);
			shownListData = listData;
			evaluateListView.setAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();
			// 初始化简单下拉框的信息
			initData();
		}
	}

	/**
	 * 初始化简单下拉框的信息，用筛选条件
	 */
	private void initData() {
		if (listData != null && listData.size() > 0) {
			data = new ArrayList<HashMap<String, String>>();
			nameList = new ArrayList<String>();
			// "全部" at position 0 means no filter; each evaluation then adds its doctor's name, so
			// a doctor with several evaluations appears several times.
			nameList.add("全部");
			for (int i = 0; i < listData.size(); i++) {
				String str = listData.get(i).getDoctorName();
				nameList.add(str);
			}
			if (nameList != null && nameList.size() > 0) {
				for (int i = 0; i < nameList.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("key", nameList.get(i));
					data.add(map);
				}
			}
			SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.sick_list_item, new String[] { "key" }, new int[] { R.id.text_id });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes data directly because the SimpleAdapter shows
					// data in order.
					String name = data.get(position).get("key");
					if ("全部".equals(name)) {
						if (myAdapter != null) {
							myAdapter.setList(listData);
							shownListData = listData;
							myAdapter.notifyDataSetChanged();
							nameText.setText("全部");
						}
					} else {
						if (myAdapter != null) {
							searchListData(name);
							nameText.setText(name);
						}
					}
					popu.dismiss();
				}
			});
		}
	}

	/**
	 * Keeps every evaluation whose doctor name equals name exactly. For example, if two of five
	 * evaluations share the chosen name, the adapter then shows those two.
	 */
	private void searchListData(String name) {
		if (searchResultListData != null && searchResultListData.size() > 0) {
			searchResultListData.clear();
		}
		for (int i = 0; i < listData.size(); i++) {
			GetDoctorEvaluate.doctorEvaluateBean bean = listData.get(i);
			if (name != null && name.equals(bean.getDoctorName())) {
				searchResultListData.add(bean);
			}
		}
		myAdapter.setList(searchResultListData);
		shownListData = searchResultListData;
		myAdapter.notifyDataSetChanged();
	}
}
