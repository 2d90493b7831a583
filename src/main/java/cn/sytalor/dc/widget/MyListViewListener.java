/*
 * Callbacks MyListView fires on release after a pull past the refresh or load-more threshold.
 */
package cn.sytalor.dc.widget;

public interface MyListViewListener {

	public void onRefresh();

	public void onLoadMore();
}
