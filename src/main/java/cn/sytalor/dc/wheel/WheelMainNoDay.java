/*
 * Builds a year-month picker from two cyclic WheelView widgets in the given view;
 * initDateTimePicker must run before getTime, because it places the wheels on the current month
 * and sizes their text.
 */
package cn.sytalor.dc.wheel;

import android.content.Context;
import android.view.View;

import cn.sytalor.dc.R;

import java.util.Calendar;

/**
 * 年、月两个滚轮组成的月份选择。view 里要有滚轮 R.id.year、R.id.month。
 * initDateTimePicker 后停在本月；getTime() 返回 "yyyy-MM"。
 */
public class WheelMainNoDay {

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;

	public WheelMainNoDay(View view) {
		this.view = view;
	}

	/**
	 * 初始化两个滚轮，停在本月。
	 */
	public void initDateTimePicker(Context context) {
		Calendar calendar = Calendar.getInstance();

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		// The year item index is the year minus 1900, so the wheel covers 1900 through 2100.
		wv_year.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		// Calendar.MONTH is zero-based, like the month wheel's item index, so it is used without
		// adjustment: January is item 0, shown as 1.
		wv_month.setCurrentItem(calendar.get(Calendar.MONTH));

		final float scale = context.getResources().getDisplayMetrics().density;
		int textSize = (int) (20 * scale + 0.5f);
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
	}

	/**
	 * 选中的月份，格式 yyyy-MM，例如 2014-05。
	 */
	public String getTime() {
		// Turns the indexes back into values, with the month padded to two digits.
		return String.format("%d-%02d", wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1);
	}
}
