/*
 * Form for adding one booking slot to a service. The date comes from a wheel dialog. Start and end
 * times are optional and are picked as indexes into WheelShareTime.initData(), only when time
 * sharing is checked. Count and price come from text fields. The title bar's right-hand save text
 * calls saveRegInfo, which checks every field and posts a SaveDoctorRegInfo request tagged
 * SAVE_REG_INFO. onPlatformExecuted acts only on that tag. On success it reopens TimeListActivity
 * with the same "serviceCode" and "serviceDocSerId" and finishes this screen.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveDoctorRegInfo;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.wheel.WheelShareTime;
import cn.sytalor.dc.widget.MyCalendarDialog;
import cn.sytalor.dc.widget.MyCategoryDialog;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 为一项服务添加号源（出诊时间段）：日期、是否分时、起止时间（半小时一档）、号数和价格。
 * 由 TimeListActivity 启动，带 "serviceCode"、"serviceDocSerId"；保存成功后回到该服务的时间列表。
 */
public class AddTimeListActivity extends BaseActivity implements PlatformExecuteListener {

	/**
	 * Hides the base titleBar field with the OneTextTitleBar type so setText can be called on it.
	 * createTitleBar fills both fields with the same object.
	 */
	private OneTextTitleBar titleBar;

	@InjectView(R.id.reg_date_layout_id)
	RelativeLayout mDateLayout;
	@InjectView(R.id.reg_date_text_id)
	TextView tvDateText;
	@InjectView(R.id.share_time_checkbox_id)
	CheckBox cbShareTime;
	@InjectView(R.id.share_time_layout_id)
	LinearLayout mShareTimeLayout;
	@InjectView(R.id.start_time_layout)
	RelativeLayout mStartTimeLayout;
	@InjectView(R.id.start_time_text_id)
	TextView tvStartTime;
	@InjectView(R.id.end_time_layout_id)
	RelativeLayout mEndTimeLayout;
	@InjectView(R.id.end_time_text_id)
	TextView tvEndTime;
	@InjectView(R.id.reg_count_edit_id)
	EditText etCount;
	@InjectView(R.id.reg_price_edit_id)
	EditText etPrice;

	/**
	 * Tag passed with the request and matched in onPlatformExecuted to pick out this request's
	 * result.
	 */
	private final String SAVE_REG_INFO = "saveRegInfo";

	private String code, doc_serId;
	/**
	 * Stays null until a date is confirmed, and saveRegInfo rejects a null date.
	 */
	private String regDate;
	/** 起止时间在 WheelShareTime.initData() 中的下标，-1 为未选 */
	private int startIndex = -1, endIndex = -1;
	/**
	 * Built once per screen; the time dialog, the labels and the saved times all index into this
	 * same list.
	 */
	private List<String> timeList = WheelShareTime.initData();

	@Override
	protected void setContentView() {
		setContentView(R.layout.add_time_list_layout);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.base_service_add_time_list_text));
		// Runs after super.onCreate, which calls createTitleBar, so titleBar is set by this point.
		titleBar.setText(getResources().getString(R.string.service_of_good_setting_attribute_save));
		Intent intent = getIntent();
		if (intent != null) {
			code = intent.getStringExtra("serviceCode");
			doc_serId = intent.getStringExtra("serviceDocSerId");
		}
		mDateLayout.setOnClickListener(this);
		mStartTimeLayout.setOnClickListener(this);
		mEndTimeLayout.setOnClickListener(this);
		// 不分时的号源没有起止时间
		mShareTimeLayout.setVisibility(View.GONE);
		cbShareTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mShareTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reg_date_layout_id:
			showDateDialog();
			break;
		case R.id.start_time_layout:
			showTimeDialog(true);
			break;
		case R.id.end_time_layout_id:
			showTimeDialog(false);
			break;
		// BaseActivity passes this activity as the title bar's listener, so the save text's click
		// arrives here.
		case OneTextTitleBar.ID_RIGHT_LAYOUT_TEXT:
			saveRegInfo();
			break;
		default:
			break;
		}
	}

	private void showDateDialog() {
		final Dialog downDialog = new MyCalendarDialog(this, R.style.MyCalendarDialog);
		showAtBottom(downDialog);
		final WheelMain wheelMain = new WheelMain(downDialog.findViewById(R.id.timePicker1));
		wheelMain.initDateTimePicker(this);
		TextView buttonsure = (TextView) downDialog.findViewById(R.id.choose_date_ok_id);
		buttonsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// regDate changes only on the OK button; closing the dialog by other means keeps
				// the previous date.
				regDate = wheelMain.getTime();
				tvDateText.setText(regDate);
				downDialog.dismiss();
			}
		});
	}

	private void showTimeDialog(final boolean isStart) {
		final Dialog downDialog = new MyCategoryDialog(this, R.style.MyCalendarDialog);
		showAtBottom(downDialog);
		final WheelShareTime wheel = new WheelShareTime(downDialog.findViewById(R.id.linear_choose_category_title_id));
		wheel.initShareTimeDate(timeList, getApplicationContext());
		TextView buttonsure = (TextView) downDialog.findViewById(R.id.choose_doctor_clinical_title_ok_id);
		buttonsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCategoryName returns the selected position, which is stored as an index and
				// shown as the matching timeList entry.
				int index = wheel.getCategoryName();
				if (isStart) {
					startIndex = index;
					tvStartTime.setText(timeList.get(index));
				} else {
					endIndex = index;
					tvEndTime.setText(timeList.get(index));
				}
				downDialog.dismiss();
			}
		});
	}

	/**
	 * 对话框铺满屏宽，从底部弹出
	 */
	private void showAtBottom(Dialog downDialog) {
		downDialog.setCanceledOnTouchOutside(true);
		downDialog.setCancelable(true);
		// The dialog is shown first, then its window is resized to the full display width and
		// anchored at the bottom with the slide animation.
		downDialog.show();
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		downDialog.getWindow().setAttributes(lp);
		Window window = downDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
	}

	private void saveRegInfo() {
		if (TextUtils.isEmpty(regDate)) {
			ToolUtil.showShortToast(getApplicationContext(), "请选择日期");
			return;
		}
		// The server receives "1" for a time-shared slot and "0" otherwise. Without time sharing
		// the start and end times stay null, even if they were picked earlier.
		String isTimeReg = cbShareTime.isChecked() ? "1" : "0";
		String startTime = null;
		String endTime = null;
		if (cbShareTime.isChecked()) {
			if (startIndex < 0) {
				ToolUtil.showShortToast(getApplicationContext(),
						getResources().getString(R.string.base_service_start_time_tip));
				return;
			}
			// The end must come later in timeList than the start. For example, start 2 and end 2
			// is rejected, and so is an end that was never picked (-1).
			if (endIndex <= startIndex) {
				ToolUtil.showShortToast(getApplicationContext(),
						getResources().getString(R.string.base_service_end_time_tip));
				return;
			}
			startTime = timeList.get(startIndex);
			endTime = timeList.get(endIndex);
		}
		int count;
		try {
			count = Integer.parseInt(etCount.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Empty, non-numeric or int-overflowing input becomes 0, which the next check rejects
			// along with negative numbers.
			count = 0;
		}
		if (count <= 0) {
			ToolUtil.showShortToast(getApplicationContext(), "号数必须是大于0的整数");
			return;
		}
		String priceText = etPrice.getText().toString().trim();
		// Double.parseDouble runs only after the text has passed ToolUtil.isNumber.
		if (TextUtils.isEmpty(priceText) || !ToolUtil.isNumber(priceText)) {
			ToolUtil.showShortToast(getApplicationContext(), "请输入正确的价格");
			return;
		}
		double price = Double.parseDouble(priceText);

		String progressDialogContent = getResources().getString(R.string.base_service_time_save_reg_info_loading);
		// This activity is both the result listener and the owner of the progress dialog that
		// shows the loading text.
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
		clientUtils.httpPost(SAVE_REG_INFO, SaveDoctorRegInfo.ADDRESS,
				new SaveDoctorRegInfo(doc_serId, code, regDate, isTimeReg, startTime, endTime, count, price));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result, PagingResult pagingResult) {
		// Results whose type is not SAVE_REG_INFO are ignored.
		if (SAVE_REG_INFO.equals(type)) {
			if (isSuccess) {
				ToolUtil.showShortToast(getApplicationContext(),
						getResources().getString(R.string.base_service_time_save_reg_success));
				// TimeListActivity 打开本页时已关闭自己，保存后重新打开该服务的时间列表
				Intent intent = new Intent(this, TimeListActivity.class);
				intent.putExtra("serviceCode", code);
				intent.putExtra("serviceDocSerId", doc_serId);
				startActivity(intent);
				finish();
			} else {
				ToolUtil.showShortToast(getApplicationContext(),
						getResources().getString(R.string.base_service_time_save_reg_fail));
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {
	}

	@Override
	public void onPlatformException(String type, Exception exception) {
	}
}
