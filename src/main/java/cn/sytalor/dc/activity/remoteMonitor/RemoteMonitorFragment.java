/*
 * Lists remote-monitor records through RemoteMonitorAdapter and narrows them by three filters:
 * date, patient and evaluated state. Two full-screen popups drop below the choose_layout_id bar,
 * one with patient names and one with the type choices, and a bottom dialog with a date wheel sets
 * the date. Each choice stores its own filter field and then calls requeryByCondition with all
 * three, so the filters combine and a null field means no filter. The patient names are rebuilt
 * from the adapter's getSickNameList into the shared data list whenever the records reload.
 * onResume reloads everything and reapplies any filters that are set.
 */
package cn.sytalor.dc.activity.remoteMonitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.RemoteMonitorAdapter;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.widget.MyCalendarDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class RemoteMonitorFragment extends BaseFragment implements
		View.OnClickListener {
	@InjectView(R.id.message_listview)
	ListView messageListView;
	private RemoteMonitorAdapter myAdapter;

	@InjectView(R.id.calendar_btn_id)
	private TextView tvCalendarBtn;
	@InjectView(R.id.sick_btn_id)
	private TextView tvSickBtn;
	@InjectView(R.id.all_type_id)
	private TextView allType;

	@InjectView(R.id.sinck_layout_id)
	private RelativeLayout sinckLayout;
	@InjectView(R.id.type_layout_id)
	private RelativeLayout typeLayout;
	@InjectView(R.id.time_layout_id)
	private RelativeLayout timeLayout;
	@InjectView(R.id.search_layout_id)
	private RelativeLayout searchLayout;
	private View monitorLayout;

	private PopupWindow popu;
	private PopupWindow typePopup;

	private ListView listView;
	private ListView typeListView;
	private View parentView;

	private Dialog downDialog;
	private WheelMain wheelMain;
	private View timePicker1;

	// 查找周期
	private String timeCondition = null;
	// 查找病患人
	private String sickCondition = null;
	// 查找类型
	private String typeCondition = null;

	private List<String> sickNameList;
	/**
	 * Backs the patient popup's SimpleAdapter under the key "key". It is created once and only
	 * cleared and refilled, so the adapter keeps seeing it.
	 */
	private List<HashMap<String, String>> data;
	/**
	 * Three fixed rows under the key "type". The labels 全部, 已评估 and 未评估 map to typeCondition null,
	 * "1" and "0" in the click handler.
	 */
	private List<HashMap<String, String>> typeData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept so onViewCreated can find the anchor bar inside it.
		monitorLayout = inflater.inflate(R.layout.remote_monitor_fragment_layout, container, false);
		return monitorLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		myAdapter = new RemoteMonitorAdapter(getActivity());

		if (myAdapter != null) {
			// Loads every record, with no condition, before the list is bound.
			myAdapter.requery(null);
		}
		messageListView.setAdapter(myAdapter);
		tvCalendarBtn.setOnClickListener(this);
		tvSickBtn.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		allType.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		sinckLayout.setOnClickListener(this);
		// 找到按钮，弹出PopupWindow
		parentView = (View) monitorLayout.findViewById(R.id.choose_layout_id);
		// 加载popu界面
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.sick_popu_layout, null);
		// The popup fills the screen, while its list is sized below. The rest of the content view
		// catches touches so it can close the popup.
		popu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popu.setBackgroundDrawable(getActivity().getResources().getDrawable(
				R.drawable.popwin_default_bg));
		popu.update();
		popu.setOutsideTouchable(true);
		popu.setTouchable(true);
		// 设置PopupWindow是否能获取焦点
		popu.setFocusable(true);

		// list宽高
		listView = (ListView) contentView.findViewById(R.id.sick_listview);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		// A third of the screen width, so 1080 pixels gives 360. The height is a fixed 400 pixels.
		params.width = ToolUtil.getScreenWidth(getActivity()) / 3;
		params.height = 400;
		// 设置点击范围外取消弹窗
		contentView.setOnTouchListener(new View.OnTouchListener() {
			// On ACTION_UP, the popup closes when the touch's y in the content view lies above the
			// list's top or below its bottom. Touches beside the list but within its vertical band
			// keep it open, and every touch is consumed.
			public boolean onTouch(View v, MotionEvent event) {
				ListView popLayout = (ListView) contentView
						.findViewById(R.id.sick_listview);
				int top = popLayout.getTop();
				int bottom = popLayout.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom) {
						popu.dismiss();
					}
				}
				return true;
			}
		});

		// 选择类型
		// 加载popu界面
		View contentViewType = LayoutInflater.from(getActivity()).inflate(
				R.layout.choose_type_popu_layout, null);
		typePopup = new PopupWindow(contentViewType,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		typePopup.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.drawable.popwin_default_bg));
		typePopup.update();
		typePopup.setOutsideTouchable(true);
		typePopup.setTouchable(true);
		// 设置PopupWindow是否能获取焦点
		typePopup.setFocusable(true);

		// list宽高
		typeListView = (ListView) contentViewType
				.findViewById(R.id.type_listview);
		RelativeLayout.LayoutParams paramsType = (RelativeLayout.LayoutParams) typeListView.getLayoutParams();
		paramsType.width = ToolUtil.getScreenWidth(getActivity()) / 3;
		paramsType.height = 400;
		// 设置点击范围外取消弹窗
		contentViewType.setOnTouchListener(new View.OnTouchListener() {
			// Same rule as the patient popup: on ACTION_UP, a touch above or below the type list
			// closes it.
			public boolean onTouch(View v, MotionEvent event) {
				ListView popLayout = (ListView) contentViewType
						.findViewById(R.id.type_listview);
				int top = popLayout.getTop();
				int bottom = popLayout.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom) {
						typePopup.dismiss();
					}
				}
				return true;
			}
		});

		typeData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map0 = new HashMap<String, String>();
		map0.put("type", "全部");
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("type", "已评估");
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type", "未评估");

		typeData.add(map0);
		typeData.add(map1);
		typeData.add(map2);

		data = new ArrayList<HashMap<String, String>>();
		// Both popup lists get their adapters and click handlers; the patient names are filled in
		// once the patient list has its adapter.
		if (myAdapter != null) {
			SimpleAdapter adapterType = new SimpleAdapter(getActivity(),
					typeData, R.layout.sick_list_item, new String[] { "type" },
					new int[] { R.id.text_id });
			typeListView.setAdapter(adapterType);
			typeListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The branch is chosen by label text, so these strings must match the
							// typeData entries. Any label other than the first two falls into the
							// else branch and sets "0".
							String name = (String) ((HashMap<String, String>) typeData
									.get(position)).get("type");

							if (name.equals("全部")) {
								if (myAdapter != null) {
									// 按条件刷新列表
									typeCondition = null;
									myAdapter.requeryByCondition(timeCondition,
											sickCondition, typeCondition);
								}

							} else if (name.equals("已评估")) {
								if (myAdapter != null) {
									// 按条件刷新列表
									typeCondition = "1";
									myAdapter.requeryByCondition(timeCondition,
											sickCondition, typeCondition);
								}

							} else {
								if (myAdapter != null) {
									// 按条件刷新列表
									typeCondition = "0";
									myAdapter.requeryByCondition(timeCondition,
											sickCondition, typeCondition);
								}

							}
							// The bar label shows the chosen type before the popup closes.
							allType.setText(name);
							typePopup.dismiss();
						}
					});

			// Bound to data before refreshSickNames runs, because that method casts listView's
			// adapter to notify it.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
					R.layout.sick_list_item, new String[] { "key" },
					new int[] { R.id.text_id });
			listView.setAdapter(adapter);
			refreshSickNames();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String name = (String) ((HashMap<String, String>) data
							.get(position)).get("key");

					// Choosing 全部 reloads all records, then reapplies the date and type filters
					// with the patient filter cleared.
					if (name.equals("全部")) {
						if (myAdapter != null) {
							myAdapter.requery(null);
							// 按条件刷新列表
							sickCondition = null;
							myAdapter.requeryByCondition(timeCondition,
									sickCondition, typeCondition);
							tvSickBtn.setText("全部");
						}

					} else {
						if (myAdapter != null) {
							// 按条件刷新列表
							sickCondition = name;
							myAdapter.requeryByCondition(timeCondition,
									sickCondition, typeCondition);
							tvSickBtn.setText(name);
						}
					}

					popu.dismiss();
				}
			});
		}
		// The names come with the platform's reply, after the requery above: rebuild them whenever
		// the records change.
		myAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// refreshSickNames notifies the patient SimpleAdapter, not myAdapter.
				refreshSickNames();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads all records first, then narrows them again if any filter is set. With only
		// typeCondition "1" set, this calls requeryByCondition(null, null, "1").
		refreshList();
		if (myAdapter != null && (timeCondition != null || sickCondition != null
				|| typeCondition != null)) {
			myAdapter.requeryByCondition(timeCondition, sickCondition,
					typeCondition);
		}
	}

	/**
	 * Reloads the adapter and rebuilds the patient names. Returns the requery result, or 0 without
	 * an adapter.
	 */
	public int refreshList() {
		int rtn = 0;
		if (myAdapter != null) {
			rtn = myAdapter.requery(null);
			refreshSickNames();
		}
		return rtn;
	}

	/**
	 * Rebuilds the patient names in the same data list the SimpleAdapter holds, then notifies it.
	 * This relies on listView already having its adapter from onViewCreated.
	 */
	private void refreshSickNames() {
		// 全部 is always placed at position 0, followed by the adapter's names, so names A and B
		// give three rows.
		sickNameList = new ArrayList<String>();
		sickNameList.add("全部");
		List<String> nameList = myAdapter.getSickNameList();
		if (nameList != null) {
			for (String str : nameList) {
				sickNameList.add(str);
			}
		}
		if (data != null && data.size() > 0) {
			data.clear();
		}
		// sickNameList always holds at least 全部, so this check always passes.
		if (sickNameList != null && sickNameList.size() > 0) {

			for (int i = 0; i < sickNameList.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key", sickNameList.get(i));
				data.add(map);
			}
		}
		// The cast relies on the SimpleAdapter set on listView in onViewCreated.
		SimpleAdapter adapter = (SimpleAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Each filter has both a layout id and a label id that share one action. The popup cases
		// toggle between showing and dismissing.
		switch (v.getId()) {
		case R.id.type_layout_id:
		case R.id.all_type_id:
			if (typePopup.isShowing()) {
				typePopup.dismiss();

			} else {
				typePopup.showAsDropDown(parentView);
			}
			break;
		case R.id.search_layout_id:
			// The search button opens the search results screen without passing any filter.
			Intent intent = new Intent(getActivity(),
					SearchEvluatingProposalResultListActivity.class);
			startActivity(intent);
			break;
		case R.id.time_layout_id:
		case R.id.calendar_btn_id:
			showBottomCalendarWheelDialog(getActivity());
			break;
		case R.id.sinck_layout_id:
		case R.id.sick_btn_id:
			if (popu.isShowing()) {
				popu.dismiss();

			} else {
				popu.showAsDropDown(parentView);
			}
			break;

		}
	}

	private void showBottomCalendarWheelDialog(final Activity mActivity) {
		// A new dialog and wheel are built on every call, replacing the previous ones held in the
		// fields.
		downDialog = new MyCalendarDialog(mActivity, R.style.MyCalendarDialog);
		downDialog.setCanceledOnTouchOutside(true);
		downDialog.setCancelable(true);
		downDialog.show();
		WindowManager windowManager = mActivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
		// The dialog window is stretched to the full display width and pinned to the bottom with
		// its own animation style.
		lp.width = display.getWidth();
		downDialog.getWindow().setAttributes(lp);
		Window window = downDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);

		timePicker1 = (View) downDialog.findViewById(R.id.timePicker1);

		// The date wheel is built on the dialog's timePicker1 view after the dialog is shown.
		wheelMain = new WheelMain(timePicker1);
		wheelMain.initDateTimePicker(getActivity());
		TextView buttonsure = (TextView) downDialog
				.findViewById(R.id.choose_date_ok_id);
		TextView tvChooseAllDate = (TextView) downDialog
				.findViewById(R.id.choose_all_date_id);
		// The "all dates" option is shown here. It clears only the date filter and keeps the
		// patient and type filters.
		tvChooseAllDate.setVisibility(View.VISIBLE);
		tvChooseAllDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myAdapter != null) {
					timeCondition = null;
					myAdapter.requeryByCondition(timeCondition, sickCondition,
							typeCondition);
					tvCalendarBtn.setText("全部");
				}
				downDialog.dismiss();

			}

		});
		buttonsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolUtil.showLongToast(mActivity, wheelMain.getTime());
				// The wheel's time text, also shown in the toast, becomes both the date filter and
				// the calendar label.
				String endDate = wheelMain.getTime();

				if (myAdapter != null) {
					timeCondition = endDate;
					myAdapter.requeryByCondition(timeCondition, sickCondition,
							typeCondition);
					tvCalendarBtn.setText(endDate);
				}
				downDialog.dismiss();

			}

		});
	}
}
