/*
 * Base list adapter that inflates each row once and keeps a holder object in the row's tag.
 * Subclasses supply the layout, build the holder from a freshly inflated view, and fill that
 * holder for each position. Recycled rows skip both inflation and findViewById.
 */
package cn.sytalor.dc.fetus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbsReuseAdapter extends BaseAdapter {

	protected Context mContext;
	
	public AbsReuseAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object vtag = null;
		// A recycled convertView already carries the holder made when it was first inflated.
		// getLayoutRes should therefore return the same layout for rows that can share views.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayoutRes(position), parent, false);
			vtag = createReuseViewTag(position, convertView);
			convertView.setTag(vtag);
		} else {
			vtag = convertView.getTag();
		}
		
		// Binding runs on every call, fresh or recycled, so the holder's views must be fully reset
		// for the new position.
		bindDataToReuseViewTag(position, vtag);
		return convertView;
	}
	
	/**
	 * 返回adapter列表中指定索引的视图布局资源，使用视图重用
	 * @param position 数据集索引
	 * @return
	 */
	public abstract int getLayoutRes(int position);
	
	/**
	 * 创建重用视图的tag持有对象
	 * @param position
	 * @param convertView
	 * @return
	 */
	protected abstract Object createReuseViewTag(int position, View convertView);
	
	/**
	 * 将数据集绑定至重用视图的tag持有对象
	 * @param position
	 * @param vtag
	 */
	protected abstract void bindDataToReuseViewTag(int position, Object vtag);
	
}
