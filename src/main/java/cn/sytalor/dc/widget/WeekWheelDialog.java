/*
 * Full-width dialog pinned to the bottom of the screen with two wheels: a cyclic year wheel over
 * START_YEAR to END_YEAR and a non-cyclic wheel listing the caller's strings. The four-argument
 * constructor stores the list, the initial year and a 1-based week; onCreate builds the views,
 * positions both wheels and wires the confirm button. The button reports the absolute year and the
 * 0-based list index through OnWheelSelectedListener. When year-wheel scrolling stops, the new
 * year is reported separately through OnDateWheelChangedListener.
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.wheel.NumericWheelAdapter;
import cn.sytalor.dc.wheel.OnWheelScrollListener;
import cn.sytalor.dc.wheel.WheelAdapter;
import cn.sytalor.dc.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WeekWheelDialog extends Dialog {

	// 添加监听事件的结果
	public OnWheelSelectedListener onWheelSelectedListener;
	/**
	 * These offsets convert between years and wheel indices: index = year - START_YEAR and year =
	 * index + START_YEAR, so 2015 maps to index 115.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2100;
	private OnDateWheelChangedListener onDateWheelChangedListener;
	LinearLayout timePicker1;
	WheelView yearsText;
	WheelView weekText;
	Context context;
	/**
	 * Items for the second wheel; the caller's list reference is held directly.
	 */
	List<String> datas;
	int years;
	/**
	 * Arrives 1-based and is decremented once in onCreate to become the wheel index.
	 */
	int week;

	public WeekWheelDialog(Context context) {
		super(context);
		this.context = context;
		this.datas = new ArrayList<String>();
	}

	public WeekWheelDialog(Context context, List<String> datas, int years,
			int week) {
		super(context, R.style.MyCalendarDialog);
		this.context = context;
		this.datas = datas;
		this.years = years;
		this.week = week;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_dialog_view);

		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值

		// Setting the width to the screen width in pixels, together with bottom gravity below,
		// makes the dialog span the bottom edge.
		p.width = dm.widthPixels;
		getWindow().setAttributes(p);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);

		timePicker1 = (LinearLayout) findViewById(R.id.timePicker1);
		yearsText = (WheelView) findViewById(R.id.year);

		weekText = (WheelView) findViewById(R.id.week);

		initDateTimePicker();
		weekText.setAdapter(new MyWheelAdapter(datas));
		weekText.setCyclic(false);
		// Converts the 1-based week to a wheel index; for example, week 5 selects item 4.
		week--;
		weekText.setCurrentItem(week);
		// Fixed at 40, unlike the year wheel, whose size is scaled by screen density.
		weekText.TEXT_SIZE = 40;
		TextView buttonsure = (TextView) findViewById(R.id.choose_date_ok_id);
		buttonsure
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onWheelSelectedListener != null) {
							// The year is sent as an absolute year, but the week is sent as the
							// 0-based list index, not the 1-based value given to the constructor.
							onWheelSelectedListener.onWheelSelected(
									yearsText.getCurrentItem() + START_YEAR,
									weekText.getCurrentItem());
						}
					}
				});
	}

	public OnWheelSelectedListener getOnWheelSelectedListener() {
		return onWheelSelectedListener;
	}

	public void setOnWheelSelectedListener(
			OnWheelSelectedListener onWheelSelectedListener) {
		this.onWheelSelectedListener = onWheelSelectedListener;
	}

	/**
	 * 初始化日期选择器日期以及监听事件
	 */
	public void initDateTimePicker() {

		yearsText
				.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 年
		yearsText.setCyclic(true);
		// For example, years 2015 selects item 115.
		yearsText.setCurrentItem(years - START_YEAR);
		yearsText.addScrollingListener(wheelScrollListener);

		// 设置字体大小
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts 20dp to pixels with rounding: density 2.0 gives 40.5, which truncates to 40,
		// and density 1.5 gives 30.
		yearsText.TEXT_SIZE = (int) (20 * scale + 0.5f);

	}

	/**
	 * Initialised when the dialog is constructed, so it is already set when initDateTimePicker
	 * registers it in onCreate.
	 */
	OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Fires once per finished scroll, not for each step, and passes the absolute year
			// despite the parameter name.
			if (onDateWheelChangedListener != null) {
				onDateWheelChangedListener.onDateWheelChanged(yearsText
						.getCurrentItem() + START_YEAR);
			}
		}
	};

	public interface OnDateWheelChangedListener {
		void onDateWheelChanged(int newYearIndex);
	}

	public interface OnWheelSelectedListener {
		void onWheelSelected(int year, int week);
	}

	public OnDateWheelChangedListener getOnDateWheelChangedListener() {
		return onDateWheelChangedListener;
	}

	public void setOnDateWheelChangedListener(
			OnDateWheelChangedListener onDateWheelChangedListener) {
		this.onDateWheelChangedListener = onDateWheelChangedListener;
	}


	class MyWheelAdapter implements WheelAdapter {
		private List<String> datas;

		public MyWheelAdapter(List<String> datas) {
			this.datas = datas;
		}

		public String getItem(int index) {
			// An out-of-range index yields null instead of throwing.
			if (index >= 0 && index < getItemsCount()) {
				return datas.get(index);
			}
			return null;
		}

		public int getItemsCount() {
			return datas.size();
		}

		public int getMaximumLength() {
			// A fixed value, not derived from the lengths of the items.
			return 1000;
		}

	}
}
