/*
 * Bottom-anchored, full-width dialog for choosing a start and an end date with one shared
 * WheelMain wheel. The two date labels act as tabs: tapping one marks it selected, sets
 * isStartTime and moves the wheel to that tab's stored date. Each wheel change then writes a
 * yyyy-MM-dd string into the active date. The confirm label hands both strings to the
 * OnDataChoosedListener. Both dates must be given to the constructor in dash-separated form,
 * because onCreate parses the start date to position the wheel.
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
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.wheel.WheelMain;

/**
 * 用于 选择 时间段（起始日期和结束日期）的Dialog
 */
public class MyCalendarPeriodDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private View mTimePicker;
	private WheelMain wheelMain;
	private TextView mChooseFinish;
	private TextView mStartTime;//起始日期
	private TextView mEndTime;//结束日期
	/**
	 * Chooses which date the wheel changes update. It starts true to match the start label being
	 * selected in onCreate.
	 */
	private boolean isStartTime = true;
	private String startTime;//起始日期
	private String endTime;//结束日期
	public MyCalendarPeriodDialog(Context context, String startTime, String endTime) {
		super(context);
		this.context = context;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public MyCalendarPeriodDialog(Context context, String startTime, String endTime, int theme) {
		super(context, theme);
		this.context = context;
		this.startTime = startTime;
		this.endTime = endTime;
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_period_wheel_dialog);
		mTimePicker = (View)findViewById(R.id.timePicker1);
		mStartTime = (TextView)findViewById(R.id.start_time);
		mEndTime = (TextView)findViewById(R.id.end_time);
		mChooseFinish = (TextView)findViewById(R.id.choose_date_ok_id);
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mChooseFinish.setOnClickListener(this);
		mStartTime.setText(startTime);
		mEndTime.setText(endTime);
		mStartTime.setSelected(true);
		mEndTime.setSelected(false);
		//该方法可以获得手机屏幕的分辨率，首先创建一个DisplayMetrics对象
		DisplayMetrics dm = new DisplayMetrics();
		// The DisplayMetrics created above is replaced by the resources' own, and its widthPixels
		// stretches the window to the full screen width.
		dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dm.widthPixels;//宽度
		getWindow().setAttributes(lp);
		Window window = getWindow(); 
		window.setGravity(Gravity.BOTTOM); 
		window.setWindowAnimations(R.style.dialogWindowAnim);
		
		 // The wheel must be created and initialised before setCurrentDate runs, because that
		 // method calls into wheelMain. For the same reason it cannot be called before onCreate.
		 wheelMain = new WheelMain(mTimePicker);
		 wheelMain.initDateTimePicker(context);
		 setCurrentDate(startTime);
		 wheelMain.setOnDateWheelChangedListener(new WheelMain.OnDateWheelChangedListener(){

				@Override
				public void onDateWheelChanged(int year, int month, int day) {
					// Month and day are zero-padded, so 2014, 5, 9 gives 2014-05-09, the same
					// shape that setCurrentDate splits.
					String time = year+"-"+String.format("%02d", month)+"-"+String.format("%02d", day);
					if(isStartTime){
						startTime = time;
						mStartTime.setText(startTime);
					}else{
						endTime = time;
						mEndTime.setText(endTime);
					}
				}
		});
	}
	/**
	 *  设置当前日期
	 * setCurrentDate(startTime); 设置当前日期（格式，2014-05-29）
	 * @param currentDate 当前日期
	 */
	public void setCurrentDate(String currentDate){
		// Splits on dashes and parses the parts as year, month and day, so 2014-05-29 gives 2014,
		// 5, 29. A string without three numeric parts throws.
		String time[] = currentDate.split("-");
		 wheelMain.setCurrentDate(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]));
	}
	
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_date_ok_id:
			// A listener must be set before confirming, because it is called without a null check.
			// The dialog itself stays open.
			onDataChoosedListener.onDataChoosed(startTime,endTime);
			break;
		case R.id.start_time:
			// Switching to a tab loads its saved date into the wheel, so later wheel changes edit
			// that date and not the other one.
			isStartTime = true;
			mStartTime.setSelected(true);
			mEndTime.setSelected(false);
			setCurrentDate(startTime);
			break;
		case R.id.end_time:
			isStartTime = false;
			mStartTime.setSelected(false);
			mEndTime.setSelected(true);
			setCurrentDate(endTime);
			break;

		default:
			break;
		}
	}
	
	public interface OnDataChoosedListener{
		void onDataChoosed(String startTime,String endTime);
	}
	
	private OnDataChoosedListener onDataChoosedListener;

	public OnDataChoosedListener getOnDataChoosedListener() {
		return onDataChoosedListener;
	}

	public void setOnDataChoosedListener(OnDataChoosedListener onDataChoosedListener) {
		this.onDataChoosedListener = onDataChoosedListener;
	}
	
	 
	
}
