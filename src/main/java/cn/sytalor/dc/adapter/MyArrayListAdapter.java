/*
 * Abstract base for list adapters used with MyListView. It holds no state itself and leaves
 * storing the activity, the data and the ListView to subclasses through the abstract setters and
 * getters.
 */
package cn.sytalor.dc.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * MyListView 使用的列表adapter基类：数据是一个 ArrayList，子类自己保存数据并实现视图；
 * MyListView.setMyAdapter 会通过 setListView 把列表控件交给adapter。
 */
public abstract class MyArrayListAdapter<T> extends BaseAdapter {

	/**
	 * 子类各自保存 Activity 和数据
	 */
	public MyArrayListAdapter(Activity activity) {
	}

	/**
	 * 设置数据（保存传入的列表本身）并刷新
	 */
	public abstract void setList(ArrayList<T> list);

	/**
	 * 按顺序复制数组为新列表后设置
	 */
	public abstract void setList(T[] list);

	public abstract ArrayList<T> getList();

	public abstract ListView getListView();

	public abstract void setListView(ListView listView);
}
