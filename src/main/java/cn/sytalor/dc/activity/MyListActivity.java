/*
 * Base for list screens that page through results with pull-to-refresh and load-more. Subclasses
 * supply the list view, the adapter, the flipper id and the two loading handlers, and onCreate
 * wires them together. The isLoading flag lets only one refresh or next-page request run at a
 * time. Subclasses must call setLoadFinish when their data arrives, or every later request is
 * ignored. curPage and totalSize hold the paging state for the subclass.
 */
package cn.sytalor.dc.activity;

import android.os.Bundle;
import android.widget.ViewFlipper;

import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.WeakHashMap;

public abstract class MyListActivity extends BaseActivity {

    private MyListView listView;
    private ViewFlipper viewFlipper;

    private int curPage;
    private boolean isLoading;
    private int totalSize;
    private MyArrayListAdapter<WeakHashMap<String, Object>> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = createListViewFromLayout();
        viewFlipper = (ViewFlipper) findViewById(getViewFlipperResid());
        if (adapter == null) {
            this.adapter = createAdapter();
        }
        // With a null list view the screen still opens, but it gets no footer, adapter or
        // listener.
        if (listView != null) {
            listView.addFooterView();// 添加触底刷新的view
            listView.setMyAdapter(this.adapter);
            listView.setListener(listenerListView);
        }
        isLoading = false;
        // totalSize starts at 1, the same value resetListView puts back.
        totalSize = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            // Detaches the listener so the list no longer calls back into a destroyed activity.
            listView.setListener(null);
        }
    }

    // ability 1 让子类view嵌套使用
    protected abstract int getViewFlipperResid();

    protected void displayViewFromViewFlipper(int positon) {
        viewFlipper.setDisplayedChild(positon);
    }

    // ability2 点击下一页
    protected void nextPage() {
        curPage++;
    }

    protected int getCurPage() {
        return curPage;
    }

    protected void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    protected void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    protected int getTotalSize() {
        return totalSize;
    }

    // ability3下拉刷新或者触底取数据完成
    protected void setLoadFinish() {
        this.isLoading = false;
    }

    protected MyListView getListView() {
        return listView;
    }

    protected MyArrayListAdapter<WeakHashMap<String, Object>> getAdapter() {
        return adapter;
    }

    protected abstract MyArrayListAdapter<WeakHashMap<String, Object>> createAdapter();

    protected abstract MyListView createListViewFromLayout();

    protected abstract void handleRefresh();

    protected abstract void handleNextPage();

    /**
     * Returns paging to its start: page index 0, totalSize 1, the list scrolled to the top and the
     * footer removed. It needs a non-null list view.
     */
    protected void resetListView() {
        setTotalSize(1);
        setCurPage(0);
        getListView().scroll2Top();
        getListView().removeFooterView();
    }

    /**
     * Hands the current totalSize to the list, so call setTotalSize with the new total first.
     */
    protected void resetListViewScrollStatus() {
        // 重新更新加载状态
        listView.checkStatusBar(totalSize);
    }

    /**
     * Both callbacks share isLoading. A pull during a load-more, or the other way round, is
     * dropped until setLoadFinish.
     */
    MyListViewListener listenerListView = new MyListViewListener() {

        @Override
        public void onLoadMore() {
            if (!isLoading) {
                isLoading = true;
                handleNextPage();
            }
        }

        @Override
        public void onRefresh() {
            if (!isLoading) {
                isLoading = true;
                handleRefresh();
            }
        }
    };
}
