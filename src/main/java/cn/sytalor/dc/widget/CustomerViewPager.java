/*
 * A ViewPager that ignores touch, so its pages change only through setCurrentItem calls.
 */
package cn.sytalor.dc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手势滑动的 ViewPager：页面只由上方的标签按钮通过 setCurrentItem 切换，
 * 这样标签的选中状态与页面始终一致；触摸事件全部留给页面里的列表。
 */
public class CustomerViewPager extends ViewPager {

	public CustomerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so every touch goes to the page's child views.
		return false;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false declines the gesture, so dragging never changes the page.
		return false;
	}
}
