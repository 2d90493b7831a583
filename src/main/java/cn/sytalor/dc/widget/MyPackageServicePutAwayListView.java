/*
 * Concrete MyListView with an empty onItemClicked: taps on rows do nothing beyond ListView's
 * defaults. It keeps the default header and never adds the blank spacer after the last item.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class MyPackageServicePutAwayListView extends MyListView {
	public MyPackageServicePutAwayListView(Context context) {
		super(context);
	}

	public MyPackageServicePutAwayListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyPackageServicePutAwayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int position) {
	}
}
