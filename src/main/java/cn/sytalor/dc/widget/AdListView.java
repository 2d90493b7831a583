/*
 * A MyListView subclass that ignores item taps and, after each page load, puts either the
 * load-more footer or an optional blank footer at the end of the list, depending on whether
 * another page exists.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * ListView ，处理 加载更多。
 */
public class AdListView extends MyListView{

	public AdListView(Context context) {
		super(context);
	}
	
	public AdListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public AdListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int position) {
	}
	/**
	 *  结束加载更多
	 * @param hasNextPage 是否有下一页
	 */
	public void stopLoadMore(boolean hasNextPage) {
		// The parent's loading state ends first. With no next page, the load-more footer is
		// removed and a blank one appended if isAddBlankFootViewAtTheEnd allows. Otherwise any
		// blank footer is removed before the load-more footer is added back.
		super.stopLoadMore();
		if(!hasNextPage){//没有更多的数据
			removeFooterView();
			if(isAddBlankFootViewAtTheEnd()){
				addBlankFootView();
			}
		}else{//有更多的数据
			if(isAddBlankFootViewAtTheEnd()){//有 空的footview 需要删除
				removeBlankFootView();
			}
			addFooterView();
		}
	}
}
