/*
 * Builds a year-month-day picker from three cyclic WheelView widgets found in the given view.
 * initDateTimePicker must run first: it sets the adapters, moves to today through setCurrentDate,
 * and only then attaches the listeners. When the year or month wheel moves, updateDays rebuilds
 * the day range for that month before the callback is told. setCurrentDate raises settingDate so
 * that its own wheel moves produce no callbacks. getTime and the callback turn the three item
 * indexes back into calendar values.
 */
package cn.sytalor.dc.wheel;

import android.content.Context;
import android.view.View;

import cn.sytalor.dc.R;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮组成的日期选择。view 里要有滚轮 R.id.year、R.id.month、R.id.day。
 * initDateTimePicker 后停在今天；getTime() 返回 "yyyy-MM-dd"。
 * 年或月变了，日的范围跟着变成当月的天数。用户滚动改变日期时通知 OnDateWheelChangedListener。
 */
public class WheelMain {

	/**
	 * Year item index i stands for START_YEAR + i, so the year wheel holds 201 entries, 1900
	 * through 2100.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private OnDateWheelChangedListener onDateWheelChangedListener;
	/** setCurrentDate 设置滚轮期间不通知监听器 */
	private boolean settingDate;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * 初始化三个滚轮，停在今天。
	 */
	public void initDateTimePicker(Context context) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the values shown on the month
		// wheel.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);

		wv_day = (WheelView) view.findViewById(R.id.day);
		// No adapter is set here; the updateDays call inside setCurrentDate gives the day wheel
		// its range.
		wv_day.setCyclic(true);

		// This runs before the listeners are added, so the first positioning fires no callback;
		// setCurrentDate calls updateDays itself.
		setCurrentDate(year, month, day);

		OnWheelChangedListener yearMonthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
				notifyDateChanged();
			}
		};
		OnWheelChangedListener dayListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				notifyDateChanged();
			}
		};
		wv_year.addChangingListener(yearMonthListener);
		wv_month.addChangingListener(yearMonthListener);
		wv_day.addChangingListener(dayListener);

		// Converts 20 dp to pixels with rounding, so density 2 gives 40; WheelView picks up the
		// new TEXT_SIZE on its next draw and measures again.
		final float scale = context.getResources().getDisplayMetrics().density;
		int textSize = (int) (20 * scale + 0.5f);
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
	}

	/**
	 * 设置滚轮的日期，month 从 1 开始。
	 */
	public void setCurrentDate(int year, int month, int day) {
		settingDate = true;
		// A year outside 1900 to 2100 is not rejected; the cyclic wheel wraps the index around its
		// 201 items.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setCurrentItem(month - 1);
		// The day range must match the new year and month before the day is placed, or the day
		// would be checked against the previous month's length.
		updateDays();
		// The day wheel is cyclic, so a day past the month's end wraps: day 31 in a 30-day month
		// is index 30, and 30 mod 30 = 0 gives day 1.
		wv_day.setCurrentItem(day - 1);
		settingDate = false;
	}

	/**
	 * 选中的日期，格式 yyyy-MM-dd，例如 2014-05-09。
	 */
	public String getTime() {
		return String.format("%d-%02d-%02d", getYear(), getMonth(), getDay());
	}

	public void setOnDateWheelChangedListener(OnDateWheelChangedListener onDateWheelChangedListener) {
		this.onDateWheelChangedListener = onDateWheelChangedListener;
	}

	public interface OnDateWheelChangedListener {
		/** month 从 1 开始 */
		void onDateWheelChanged(int year, int month, int day);
	}

	private int getYear() {
		return wv_year.getCurrentItem() + START_YEAR;
	}

	private int getMonth() {
		return wv_month.getCurrentItem() + 1;
	}

	private int getDay() {
		return wv_day.getCurrentItem() + 1;
	}

	/** 日滚轮换成所选年月的天数，原来的日超出时停在最后一天 */
	private void updateDays() {
		// clear() drops the current time fields so that only the year, the month and day 1 decide
		// the month; getActualMaximum then gives 29 for February 2024 and 28 for February 2023.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), getMonth() - 1, 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
		// setAdapter keeps the day index, so an index left from a longer month is pulled back: day
		// 31 (index 30) moving to February 2024 ends on index 28, day 29.
		if (wv_day.getCurrentItem() > maxDay - 1) {
			wv_day.setCurrentItem(maxDay - 1);
		}
	}

	private void notifyDateChanged() {
		// Nothing is sent while setCurrentDate is placing the wheels, or when no listener is set.
		if (!settingDate && onDateWheelChangedListener != null) {
			onDateWheelChangedListener.onDateWheelChanged(getYear(), getMonth(), getDay());
		}
	}
}
