/*
 * Base adapter that keeps its own list of items, replaced as a whole by setNewDatas. Count, item
 * lookup and position-based ids all come from that internal list. Subclasses supply layout and
 * binding through AbsReuseAdapter.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;

import cn.sytalor.dc.fetus.AbsReuseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有一个数据列表的复用视图adapter：子类按 AbsReuseAdapter 的三个方法给出布局和绑定数据。
 */
public abstract class AbsMoreDataAdapter<T> extends AbsReuseAdapter {

	private final List<T> mDatas = new ArrayList<T>();

	public AbsMoreDataAdapter(Context context) {
		super(context);
	}

	/**
	 * 用新数据替换原来的全部数据并刷新列表，datas 为 null 时清空
	 */
	public void setNewDatas(List<T> datas) {
		// Copying into the internal list means later changes to the caller's list do not show
		// until setNewDatas is called again.
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
