/*
 * Shows a Toast built from the custom R.layout.toast layout, whose toast_message TextView holds
 * the given text, anchored at the bottom with a 10-pixel vertical offset; duration goes straight
 * to Toast.setDuration.
 */
package com.ralmenix.iit.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.dc.R;

public class Tips {
	
	public static void show(Context mContext, String tips, int duration) {
		View toastRoot = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.toast, null);
		TextView message = (TextView) toastRoot
				.findViewById(R.id.toast_message);
		message.setText(tips);
		Toast toastStart = new Toast(mContext);
		toastStart.setGravity(Gravity.BOTTOM, 0, 10);
		toastStart.setDuration(duration);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

}
