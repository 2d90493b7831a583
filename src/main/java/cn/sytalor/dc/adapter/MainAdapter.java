/*
 * Pages a list of ready-made views in a ViewPager. Each page's key is the view itself, so
 * isViewFromObject compares by identity and destroyItem removes the view the list holds at that
 * position.
 */
package cn.sytalor.dc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面适配器：按给定的 View 列表逐页显示（列表在构造时已建好）。
 */
public class MainAdapter extends PagerAdapter {

	private List<View> mListViews;

	public MainAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// Added at index 0, so the newest page is first in the container's child order.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view looked up by position rather than the given object. The two are the
		// same view as long as the list is not changed while pages are shown.
		container.removeView(mListViews.get(position));
	}
}
