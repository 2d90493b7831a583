/*
 * Concrete MyListView whose onItemClicked does nothing, so tapping a row has no effect beyond
 * ListView's defaults. The default header is used, and no blank spacer is added after the last
 * item.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class MyPackageServiceSoldOutListView extends MyListView {
	public MyPackageServiceSoldOutListView(Context context) {
		super(context);
	}

	public MyPackageServiceSoldOutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyPackageServiceSoldOutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int position) {
	}
}
