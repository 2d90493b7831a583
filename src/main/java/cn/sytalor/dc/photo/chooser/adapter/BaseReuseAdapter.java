/*
 * Generic BaseAdapter that inflates a row layout once per new row view and stores a ViewHolder in
 * the view's tag. For every row shown, it sets the holder's position and hands it to the
 * subclass's bindView. Subclasses supply the layout id and the binding, and data arrive through
 * setDatas.
 */
package cn.sytalor.dc.photo.chooser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 描述：复用视图的列表adapter基类。子类给出条目布局并绑定数据，视图复用和控件查找由 {@link ViewHolder} 完成。
 */
public abstract class BaseReuseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mDatas;

    public BaseReuseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 替换数据集并刷新列表
     */
    public void setDatas(List<T> datas) {
        // The list is kept by reference, so later changes to it show only after another setDatas
        // or notifyDataSetChanged.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setDatas the list is null and the adapter reports no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // getItemViewLayoutId is consulted only when a new view is inflated. A recycled view
            // keeps the layout it was first inflated with, and its holder comes from the tag.
            convertView = LayoutInflater.from(mContext).inflate(getItemViewLayoutId(position), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is set before bindView so the subclass reads the row it is binding through
        // holder.getPosition().
        holder.setPosition(position);
        bindView(holder);
        return convertView;
    }

    /**
     * @return 指定位置条目的布局资源
     */
    public abstract int getItemViewLayoutId(int position);

    /**
     * 把 holder 当前位置（holder.getPosition()）的数据绑定到视图
     */
    public abstract void bindView(ViewHolder viewholder);
}
