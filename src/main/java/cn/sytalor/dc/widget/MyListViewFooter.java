/*
 * Footer bar for MyListView whose bottom margin stretches as the user pulls up past the last row;
 * the list reads and writes that margin during drags and scroll-back animations. It uses the
 * status bar's states with footer hint texts and an upward arrow.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.sytalor.dc.R;

public class MyListViewFooter extends MyListViewStatusBar {

	public MyListViewFooter(Context context) {
		super(context);
	}

	public MyListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Negative heights are ignored rather than clamped, leaving the previous margin in place.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.bottomMargin = height;
		mContainer.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * The status bar uses this as the container height, so the footer sizes to its content.
	 */
	@Override
	protected int getLayoutParamsWidth() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected int getNormalStatusHintResid() {
		return R.string.xlistview_footer_hint_normal;
	}

	@Override
	protected int getReadyStatusHintResid() {
		return R.string.xlistview_footer_hint_ready;
	}

	@Override
	protected int getArrowImageResid() {
		return R.drawable.arrow_up;
	}
}
