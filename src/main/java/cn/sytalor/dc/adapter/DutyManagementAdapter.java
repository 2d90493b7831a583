/*
 * Shows a duty roster with one row per entry in the data list. Each entry maps "time" to a date
 * and a period separated by a newline, and maps "am", "pm" and "night" to lists of names. getView
 * reuses rows through a ViewHolder and, for each of the three shifts, fills up to three name
 * fields. When a shift's list holds more than three names, it also shows a more icon and attaches
 * a click listener that passes that list to showDialog. showDialog turns the names into maps and
 * shows them in a MyListDialog through a MyListViewDialogAdapter.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.widget.MyListDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class DutyManagementAdapter extends BaseAdapter {
	/**
	 * LayoutInflater独立出来，因为它是一个XML解释器 from():得到一个LayoutInflater实例 inflate():解析一个布局文件
	 */
	private LayoutInflater mInflater;
	Context context;
	/**
	 * Rows are read from this list by position, and getCount follows its size.
	 */
	ArrayList<HashMap<String, Object>> data;

	/**
	 * Keeps the context for showDialog, which builds its dialog and list adapter from it.
	 */
	public DutyManagementAdapter(Context c,
			ArrayList<HashMap<String, Object>> data) {

		mInflater = LayoutInflater.from(c);
		this.context = c;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map, so code that needs the data must
		// index data directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches every view a row needs so findViewById runs once per inflated row rather than on each
	 * bind. It holds a layout, three name fields and a more icon per shift, plus the time and date
	 * labels.
	 */
	class ViewHolder {
		RelativeLayout amLayout, pmLayout, nightLayout; //上、下、晚三个个Layout
		TextView selectedTime, selectedDate; //时间，日期
		TextView itemAmText1, itemAmText2, itemAmText3; //上午，三排值班人员
		ImageView itemAmMoreBtn;
		TextView itemPmText1, itemPmText2, itemPmText3; // 下午，三排值班人员
		ImageView itemPmMoreBtn;
		TextView itemNightText1, itemNightText2, itemNightText3; // 晚班，三排值班人员
		ImageView itemNightMoreBtn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row can be recycled, so a new one is inflated and its holder
		// stored as the view's tag; otherwise the holder stored earlier is read back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.duty_management_item_layout, null);

			{
				holder.amLayout = (RelativeLayout) convertView
						.findViewById(R.id.am_linear_layout_id);
				holder.itemAmText1 = (TextView) convertView
						.findViewById(R.id.item_am_tv_1);
				holder.itemAmText2 = (TextView) convertView
						.findViewById(R.id.item_am_tv_2);
				holder.itemAmText3 = (TextView) convertView
						.findViewById(R.id.item_am_tv_3);
				holder.itemAmMoreBtn = (ImageView) convertView
						.findViewById(R.id.item_am_more_image);
			}

			{
				holder.pmLayout = (RelativeLayout) convertView
						.findViewById(R.id.pm_linear_layout_id);
				holder.itemPmText1 = (TextView) convertView
						.findViewById(R.id.item_pm_tv_1);
				holder.itemPmText2 = (TextView) convertView
						.findViewById(R.id.item_pm_tv_2);
				holder.itemPmText3 = (TextView) convertView
						.findViewById(R.id.item_pm_tv_3);
				holder.itemPmMoreBtn = (ImageView) convertView
						.findViewById(R.id.item_pm_more_image);
			}

			{
				holder.nightLayout = (RelativeLayout) convertView
						.findViewById(R.id.night_linear_layout_id);
				holder.itemNightText1 = (TextView) convertView
						.findViewById(R.id.item_night_tv_1);
				holder.itemNightText2 = (TextView) convertView
						.findViewById(R.id.item_night_tv_2);
				holder.itemNightText3 = (TextView) convertView
						.findViewById(R.id.item_night_tv_3);
				holder.itemNightMoreBtn = (ImageView) convertView
						.findViewById(R.id.item_night_more_image);
			}

			{
				holder.selectedTime = (TextView) convertView
						.findViewById(R.id.itme_time_tv);
				holder.selectedDate = (TextView) convertView
						.findViewById(R.id.itme_date_tv);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = data.get(position);
		String time = (String) map.get("time");
		// The "time" value must contain a newline with the date before it, e.g. "date\nperiod"
		// splits into the two parts ["date", "period"]. Without a newline the array has one
		// element and reading index 1 throws.
		String[] array = time.split("\n"); // 进行时间的格式处理，
		holder.selectedTime.setText(array[1]); // 上午，下午，晚上
		holder.selectedDate.setText(array[0]); // 日期

		// 上午
		ArrayList<String> amNameList = map.get("am") != null
				? (ArrayList<String>) map.get("am") : new ArrayList<String>();
		// An absent "am" entry has just been replaced by an empty list, so a list always reaches
		// the switch; a present value must be an ArrayList of strings.
		if (amNameList != null) {

			// Every case sets the visibility of each name field and of the more icon, since a
			// recycled row may still show another position's state. Zero names keeps three blank
			// fields visible, and one to three names show exactly that many. More than three shows
			// the first three plus the icon, e.g. five names display names 0 to 2 and the icon.
			switch (amNameList.size()) {
			case 0:
				holder.itemAmText1.setText("");
				holder.itemAmText2.setText("");
				holder.itemAmText3.setText("");
				holder.itemAmText1.setVisibility(View.VISIBLE);
				holder.itemAmText2.setVisibility(View.VISIBLE);
				holder.itemAmText3.setVisibility(View.VISIBLE);
				holder.amLayout.setClickable(false);
				holder.itemAmMoreBtn.setVisibility(View.GONE);
				break;

			case 1:
				holder.itemAmText1.setText(amNameList.get(0));
				holder.itemAmText1.setVisibility(View.VISIBLE);
				// The unused fields are hidden rather than cleared, so old text from a recycled
				// row stays out of sight.
				holder.itemAmText2.setVisibility(View.GONE);
				holder.itemAmText3.setVisibility(View.GONE);
				holder.amLayout.setClickable(false);
				holder.itemAmMoreBtn.setVisibility(View.GONE);
				break;

			case 2:
				holder.itemAmText1.setText(amNameList.get(0));
				holder.itemAmText2.setText(amNameList.get(1));
				holder.itemAmText1.setVisibility(View.VISIBLE);
				holder.itemAmText2.setVisibility(View.VISIBLE);
				holder.itemAmText3.setVisibility(View.GONE);
				holder.amLayout.setClickable(false);
				holder.itemAmMoreBtn.setVisibility(View.GONE);
				break;

			case 3:
				holder.itemAmText1.setText(amNameList.get(0));
				holder.itemAmText2.setText(amNameList.get(1));
				holder.itemAmText3.setText(amNameList.get(2));
				holder.itemAmText1.setVisibility(View.VISIBLE);
				holder.itemAmText2.setVisibility(View.VISIBLE);
				holder.itemAmText3.setVisibility(View.VISIBLE);
				holder.amLayout.setClickable(false);
				holder.itemAmMoreBtn.setVisibility(View.GONE);
				break;

			// Only reached with four or more names, so indexes 0 to 2 are in range.
			default:
				holder.itemAmText1.setText(amNameList.get(0));
				holder.itemAmText2.setText(amNameList.get(1));
				holder.itemAmText3.setText(amNameList.get(2));
				holder.itemAmText1.setVisibility(View.VISIBLE);
				holder.itemAmText2.setVisibility(View.VISIBLE);
				holder.itemAmText3.setVisibility(View.VISIBLE);
				holder.itemAmMoreBtn.setVisibility(View.VISIBLE);

				holder.amLayout.setClickable(true); // 设置可以点击的浮层（显示更多值班人列表）

				break;

			}

			// A new listener replaces the previous one on each bind and captures this position's
			// list, so a recycled row opens the names it now shows. The size check inside the
			// listener limits the dialog to lists of more than three names.
			holder.amLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (amNameList.size() > 3) {
						showDialog(amNameList);
					}
				}
			});

		}

		// 下午
		ArrayList<String> pmNameList = map.get("pm") != null
				? (ArrayList<String>) map.get("pm") : new ArrayList<String>();
		// Same rules as the morning shift, applied to the "pm" list and its fields.
		if (pmNameList != null) {

			switch (pmNameList.size()) {
			case 0:
				holder.itemPmText1.setText("");
				holder.itemPmText2.setText("");
				holder.itemPmText3.setText("");
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.VISIBLE);
				holder.itemPmText3.setVisibility(View.VISIBLE);
				holder.pmLayout.setClickable(false);
				holder.itemPmMoreBtn.setVisibility(View.GONE);
				break;

			case 1:
				holder.itemPmText1.setText(pmNameList.get(0));
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.GONE);
				holder.itemPmText3.setVisibility(View.GONE);
				holder.pmLayout.setClickable(false);
				holder.itemPmMoreBtn.setVisibility(View.GONE);
				break;

			case 2:
				holder.itemPmText1.setText(pmNameList.get(0));
				holder.itemPmText2.setText(pmNameList.get(1));
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.VISIBLE);
				holder.itemPmText3.setVisibility(View.GONE);
				holder.pmLayout.setClickable(false);
				holder.itemPmMoreBtn.setVisibility(View.GONE);
				break;

			case 3:
				holder.itemPmText1.setText(pmNameList.get(0));
				holder.itemPmText2.setText(pmNameList.get(1));
				holder.itemPmText3.setText(pmNameList.get(2));
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.VISIBLE);
				holder.itemPmText3.setVisibility(View.VISIBLE);
				holder.pmLayout.setClickable(false);
				holder.itemPmMoreBtn.setVisibility(View.GONE);
				break;

			default:
				holder.itemPmText1.setText(pmNameList.get(0));
				holder.itemPmText2.setText(pmNameList.get(1));
				holder.itemPmText3.setText(pmNameList.get(2));
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.VISIBLE);
				holder.itemPmText3.setVisibility(View.VISIBLE);
				holder.itemPmMoreBtn.setVisibility(View.VISIBLE);

				holder.pmLayout.setClickable(true); // 设置可以点击的浮层
				break;

			}

			holder.pmLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pmNameList.size() > 3) {
						showDialog(pmNameList);
					}
				}
			});

		}

		// 晚班
		ArrayList<String> nightNameList = map.get("night") != null
				? (ArrayList<String>) map.get("night") : new ArrayList<String>();
		// Same rules again, applied to the "night" list and its fields.
		if (nightNameList != null) {
			switch (nightNameList.size()) {
			case 0:
				holder.itemNightText1.setText("");
				holder.itemNightText2.setText("");
				holder.itemNightText3.setText("");
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.VISIBLE);
				holder.itemNightText3.setVisibility(View.VISIBLE);
				holder.nightLayout.setClickable(false);
				holder.itemNightMoreBtn.setVisibility(View.GONE);
				break;

			case 1:
				holder.itemNightText1.setText(nightNameList.get(0));
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.GONE);
				holder.itemNightText3.setVisibility(View.GONE);
				holder.nightLayout.setClickable(false);
				holder.itemNightMoreBtn.setVisibility(View.GONE);
				break;

			case 2:
				holder.itemNightText1.setText(nightNameList.get(0));
				holder.itemNightText2.setText(nightNameList.get(1));
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.VISIBLE);
				holder.itemNightText3.setVisibility(View.GONE);
				holder.nightLayout.setClickable(false);
				holder.itemNightMoreBtn.setVisibility(View.GONE);
				break;

			case 3:
				holder.itemNightText1.setText(nightNameList.get(0));
				holder.itemNightText2.setText(nightNameList.get(1));
				holder.itemNightText3.setText(nightNameList.get(2));
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.VISIBLE);
				holder.itemNightText3.setVisibility(View.VISIBLE);
				holder.nightLayout.setClickable(false);
				holder.itemNightMoreBtn.setVisibility(View.GONE);
				break;

			default:
				holder.itemNightText1.setText(nightNameList.get(0));
				holder.itemNightText2.setText(nightNameList.get(1));
				holder.itemNightText3.setText(nightNameList.get(2));
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.VISIBLE);
				holder.itemNightText3.setVisibility(View.VISIBLE);
				holder.itemNightMoreBtn.setVisibility(View.VISIBLE);

				holder.nightLayout.setClickable(true); // 设置可以点击的浮层
				break;
			}

			holder.nightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (nightNameList.size() > 3) {
						showDialog(nightNameList);
					}
				}
			});
		}

		return convertView;
	}

	// 列表显示团队中的所有成员
	private void showDialog(ArrayList<String> nameList) {

		// Each name becomes a one-entry map keyed "itemTeamName", which is the form handed to
		// MyListViewDialogAdapter.
		ArrayList<HashMap<String, String>> teamItemList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < nameList.size(); i++) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("itemTeamName", nameList.get(i)); // 团队列表中的属性值（仅需名称）

			teamItemList.add(map);
		}
		// An empty name list builds no dialog at all, and the click listeners only call this
		// method with more than three names.
		if (teamItemList != null && teamItemList.size() > 0) {

			MyListViewDialogAdapter myListAdapter = new MyListViewDialogAdapter(
					context, teamItemList);
			myListAdapter.notifyDataSetChanged();

			MyListDialog mDialog = new MyListDialog(context, R.style.MyDialog);
			mDialog.show();

			// The list view is looked up only after show(). Android runs a dialog's onCreate
			// during its first show, so content set there exists only from then on.
			ListView teamListView = (ListView) mDialog.findViewById(R.id.my_list_dialog_id);
			teamListView.setAdapter(myListAdapter);
		}
	}
}
