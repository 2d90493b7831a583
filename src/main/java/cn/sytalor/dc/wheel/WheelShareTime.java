/*
 * Fills the category_type_id wheel in a given view with a list of strings, normally the 48 times
 * from initData, and reports the selected position. The wheel is cyclic and starts at index 1,
 * which with initData is "00:30". initShareTimeDate must run before getCategoryName, as it is what
 * looks the wheel up.
 */
package cn.sytalor.dc.wheel;

import android.content.Context;
import android.view.View;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.List;

public class WheelShareTime {
	private View view;
	private WheelView category;
	private Context mContext;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelShareTime(View view) {
		super();
		this.view = view;
		setView(view);
	}

	/**
	 * 初始化分享时间数据
	 */
	public void initShareTimeDate(List<String> listDatas,
			Context context) {
		mContext = context;
		category = (WheelView)view.findViewById(R.id.category_type_id);
		category.setAdapter(new ShareTimeWheelAdapter(listDatas));
		category.setCyclic(true);
		category.setCurrentItem(1);

		float density = mContext.getResources().getDisplayMetrics().density;
		// Rounds 20 dp to pixels; density 1.5 gives 30.
		int TEXT_SIZE = (int) (20.0f * density + 0.5f);
		category.TEXT_SIZE = TEXT_SIZE;
	}
	/**
	 * Builds a new list of 48 half-hour times from "00:00" to "23:30"; entry i is i × 30 minutes
	 * past midnight, so index 3 is "01:30" and index 47 is "23:30".
	 */
	public static List<String> initData() {
        List<String> datas = new ArrayList<String>();
        datas.add("00:00");
        datas.add("00:30");
        datas.add("01:00");
        datas.add("01:30");
        datas.add("02:00");
        datas.add("02:30");
        datas.add("03:00");
        datas.add("03:30");
        datas.add("04:00");
        datas.add("04:30");
        datas.add("05:00");
        datas.add("05:30");
        datas.add("06:00");
        datas.add("06:30");
        datas.add("07:00");
        datas.add("07:30");
        datas.add("08:00");
        datas.add("08:30");
        datas.add("09:00");
        datas.add("09:30");
        datas.add("10:00");
        datas.add("10:30");
        datas.add("11:00");
        datas.add("11:30");
        datas.add("12:00");
        datas.add("12:30");
        datas.add("13:00");
        datas.add("13:30");
        datas.add("14:00");
        datas.add("14:30");
        datas.add("15:00");
        datas.add("15:30");
        datas.add("16:00");
        datas.add("16:30");
        datas.add("17:00");
        datas.add("17:30");
        datas.add("18:00");
        datas.add("18:30");
        datas.add("19:00");
        datas.add("19:30");
        datas.add("20:00");
        datas.add("20:30");
        datas.add("21:00");
        datas.add("21:30");
        datas.add("22:00");
        datas.add("22:30");
        datas.add("23:00");
        datas.add("23:30");
        return datas;
    }
	/**
	 * 获取当前选中项的索引
	 */
	public int  getCategoryName() {
		// Returns the index, not the time text; with initData, index i maps back to i × 30
		// minutes, so 4 means "02:00".
		return category.getCurrentItem();
	}


}
