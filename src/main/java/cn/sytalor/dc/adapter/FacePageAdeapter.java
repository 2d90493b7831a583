/*
 * Pages a list of ready-made views. instantiateItem adds the view at that position to the pager
 * and returns the view itself as the page key. isViewFromObject therefore matches by identity, and
 * destroyItem removes that same view.
 */
package cn.sytalor.dc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的翻页适配器：每页是一个已经建好的视图（一页表情的 GridView）。
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> views;

	public FacePageAdeapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed from the container but stays in the list, so returning to the page
		// re-adds the same instance rather than building a new one.
		container.removeView((View) object);
	}
}
