/*
 * A MyListView subclass whose three constructors pass straight to the parent, and whose item-click
 * hook is empty, so it changes nothing else.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * 我的服务商品 ---已上架
 */
public class MyGoodServicePutAwayListView extends MyListView{

	public MyGoodServicePutAwayListView(Context context) {
		super(context);
	}
	
	public MyGoodServicePutAwayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public MyGoodServicePutAwayListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Overrides the parent's hook with an empty body, so tapping an item has no effect in this
	 * list.
	 */
	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int position) {
		
	}

}
