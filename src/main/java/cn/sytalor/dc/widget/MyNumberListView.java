/*
 * Concrete MyListView with an empty onItemClicked, so tapping a row does nothing beyond ListView's
 * defaults; it keeps the default header and adds no blank spacer.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class MyNumberListView extends MyListView {

	public MyNumberListView(Context context) {
		super(context);
	}

	public MyNumberListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyNumberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int position) {
	}
}
