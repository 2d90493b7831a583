/*
 * Per-row cache that maps view ids to child views of one row view and remembers which adapter
 * position the row currently shows.
 */
package cn.sytalor.dc.photo.chooser.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 描述：复用条目视图的持有对象，缓存查找过的子控件，记录当前绑定的位置
 */
public class ViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<View>();
    private int mPosition;

    public ViewHolder(View convertView) {
        this.mConvertView = convertView;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 按 id 查找条目中的控件（查找一次后缓存）
     */
    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // When the id is not in the row, null is stored, so such ids are looked up again on
            // each call.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Package-private: only the adapter in this package sets the position, on every getView.
     */
    void setPosition(int position) {
        this.mPosition = position;
    }
}
