/*
 * Header bar for MyListView whose visible height the list changes while the user pulls down at the
 * top; it starts collapsed and uses the header hint texts and a downward arrow.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.sytalor.dc.R;

public class MyListViewHeader extends MyListViewStatusBar {

	public MyListViewHeader(Context context) {
		super(context);
	}

	public MyListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Used as the container's initial height, so the header starts at 0 px.
	 */
	@Override
	protected int getLayoutParamsWidth() {
		return 0;
	}

	/**
	 * Negative heights are clamped: -30 becomes 0.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	/**
	 * Returns the container's laid-out height, which reflects the last layout pass.
	 */
	public int getVisiableHeight() {
		return mContainer.getHeight();
	}

	@Override
	protected int getNormalStatusHintResid() {
		return R.string.xlistview_header_hint_normal;
	}

	@Override
	protected int getReadyStatusHintResid() {
		return R.string.xlistview_header_hint_ready;
	}

	@Override
	protected int getArrowImageResid() {
		return R.drawable.arrow_down;
	}
}
