/*
 * Bottom-anchored dialog that shows a list of strings on a wheel and, when the OK text is tapped,
 * reports the selected index and string to an OnWheelSelectedListener. The constructors store the
 * list; onCreate builds the full-width window, binds the list to the wheel through MyWheelAdapter,
 * and wires the button. The listener is read at click time, so it can be set any time before the
 * tap.
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.wheel.WheelAdapter;
import cn.sytalor.dc.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MyWheelDialog extends Dialog {
	
	Context context;

	WheelView nameText;
	LinearLayout timePicker1;
	/**
	 * The same list object is read by the wheel's adapter and by the OK handler.
	 */
	List<String> datas;

	/**
	 * Uses the default dialog theme and starts with an empty list.
	 */
	public MyWheelDialog(Context context) {
		super(context);
		this.context = context;
		this.datas = new ArrayList<String>();
	}

	/**
	 * 用于从列表中选择一项
	 * 
	 * @param context
	 * @param datas
	 */
	public MyWheelDialog(Context context, List<String> datas) {
		// onCreate reads context and datas, which the constructors set.
		super(context, R.style.MyCalendarDialog);
		this.context = context;
		this.datas = datas;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_type_dialog_layout);
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();

		// Stretches the dialog to the full screen width before anchoring it at the bottom.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = dm.widthPixels;
		getWindow().setAttributes(params);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		timePicker1 = (LinearLayout) findViewById(R.id.timePicker1);

		// 滚轮
		nameText = (WheelView) findViewById(R.id.year);
		nameText.setAdapter(new MyWheelAdapter(datas));
		nameText.setCyclic(false);
		nameText.setCurrentItem(1);
		nameText.TEXT_SIZE = 40;
		
		// 确定
		TextView buttonsure = (TextView) findViewById(R.id.choose_date_ok_id);
		// Reports the wheel's current index and the string at that index; the handler does not
		// dismiss the dialog.
		buttonsure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onWheelSelectedListener != null) {
					onWheelSelectedListener.onWheelSelected(nameText.getCurrentItem(), datas.get(nameText.getCurrentItem()));
				}
			}
		});
	}
	
	public interface OnWheelSelectedListener {
		
		void onWheelSelected(int index, String data);
	}
	
	public OnWheelSelectedListener onWheelSelectedListener;

	public OnWheelSelectedListener getOnWheelSelectedListener() {
		return onWheelSelectedListener;
	}

	public void setOnWheelSelectedListener(OnWheelSelectedListener onWheelSelectedListener) {
		this.onWheelSelectedListener = onWheelSelectedListener;
	}
	
	/**
	 * Adapts the string list to the wheel; indexes outside 0 to size-1 give null instead of
	 * throwing.
	 */
	class MyWheelAdapter implements WheelAdapter {
		
		private List<String> datas;
		
		public MyWheelAdapter(List<String> datas) {
			this.datas = datas;
		}

		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return datas.get(index);
			}
			return null;
		}

		public int getItemsCount() {
			return datas.size();
		}

		public int getMaximumLength() {
			return 1000;
		}
	}
}
