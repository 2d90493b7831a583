/*
 * Shows one assessment-advice service log, chosen by the "serviceLogId" intent extra, and lets the
 * doctor submit advice text for it. onCreate posts a detail request at once. onPlatformExecuted
 * fills the views from that response and stores the user's account, name and measurement type. The
 * chat button and the right title-bar text read those fields, so before the detail response
 * arrives they do nothing useful. Sending advice posts a second request and blocks further sends
 * until a response or exception callback arrives. Both requests report to the same listener and
 * are told apart by their sourceType tag.
 */
package cn.sytalor.dc.activity.remoteMonitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.activity.health.BloodCoagulationActivity;
import cn.sytalor.dc.activity.health.BloodGlucoseActivity;
import cn.sytalor.dc.activity.health.BloodPressureActivity;
import cn.sytalor.dc.activity.health.CholesterolActivity;
import cn.sytalor.dc.activity.health.TemperatureActivity;
import cn.sytalor.dc.activity.health.UricAcidActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetDoctorDealAlarmData;
import cn.sytalor.dc.platform.GetPgjyServiceLogInfoByDoctor;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

@SuppressWarnings("unused")
public class EvluatingProposalInfoActivity extends BaseActivity implements
		PlatformExecuteListener {

	public static final String TAG = EvluatingProposalInfoActivity.class
			.getSimpleName();
	/**
	 * Assigned only in createTitleBar; onCreate sets its text.
	 */
	private OneTextTitleBar oneTextTitleBar; // 适合一个文本按钮的标题栏

	@InjectView(R.id.text_test_time_id)
	private TextView tvtestTimeView;

	@InjectView(R.id.text_test_result_id)
	private TextView tvtestResultView;

	@InjectView(R.id.text_contact_btn_id)
	private TextView tvContactSickView;

	@InjectView(R.id.advice_edit_text_id)
	private EditText etAdviceEditText;

	@InjectView(R.id.send_message_btn_id)
	private TextView tvSendMessageBtn;

	@InjectView(R.id.remote_diagnosis_input_tips)
	TextView vInputTips; // 输入内容长度提示

	private String serviceLogId;
	/**
	 * Request tag that onPlatformExecuted compares with sourceType to pick the detail-response
	 * branch.
	 */
	public final static String GET_PGJY_SERVICELOGINFO_BYDOCTOR = "GetPgjyServiceLogInfoByDoctor";

	private String userAccount;
	private String userMobile;
	private String userName;
	
	/**
	 * Set false once the finish request is posted, and back to true in both onPlatformExecuted and
	 * onPlatformException.
	 */
	private boolean canClick=true;

	public EvluatingProposalInfoActivity() {
	}

	/**
	 * Trimmed advice text from the most recent send attempt.
	 */
	private String advice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("评估建议详情");
		oneTextTitleBar.setText(R.string.view_selfexamination_history);
		Intent intent = this.getIntent();
		if (intent != null) {
			// If the extra is missing, serviceLogId stays null and the detail request below is
			// posted with a null id.
			serviceLogId = intent.getStringExtra("serviceLogId");
		}
		// Both views route to onClick below, which switches on the view id.
		tvContactSickView.setOnClickListener(this);
		tvSendMessageBtn.setOnClickListener(this);
		// Its response supplies userAccount, userName and zztjMessageType, which the click
		// handlers need.
		getHistoricalConsultData();

		etAdviceEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The counter shows the untrimmed length against the 350 limit that onClick
				// checks, so 12 typed characters show "12/350".
				vInputTips.setText(etAdviceEditText.getText().length() + "/350");
			}
		});
	}

	public void getHistoricalConsultData() {
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this,
				false, null);

		clientUtils.httpPost(GET_PGJY_SERVICELOGINFO_BYDOCTOR,
				"/hrs/servlet/getPgjyServiceLogInfoByDoctor",
				new GetPgjyServiceLogInfoByDoctor(serviceLogId));

	}

	/**
	 * Numeric code from the detail response that picks which measurement screen the right
	 * title-bar text opens.
	 */
	private String zztjMessageType;// 跳转到该类型的测量界面
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.text_contact_btn_id:
			Intent chatIntent = new Intent(EvluatingProposalInfoActivity.this,
					ChatActivity.class);
			Log.i("kkk", "........./" + userAccount);
			// userAccount is empty until the detail response arrives, so a tap before then opens
			// nothing.
			if (TextUtils.isEmpty(userAccount)) {
				break;
			}
			Uri userNameUri = Uri.parse(userAccount);
			chatIntent.setData(userNameUri);
			chatIntent.putExtra("alias", userName);// 用alias传用户名
			chatIntent.putExtra("service_id", serviceLogId);
			chatIntent.putExtra("service_type", "pgjy");
			chatIntent.putExtra("service_status", "4");
			startActivity(chatIntent);
			break;
		case R.id.send_message_btn_id:
			if (canClick) {
				// Trimming makes whitespace-only input count as empty.
				advice = etAdviceEditText.getText().toString().trim();
				if (TextUtils.isEmpty(advice)) {
					ToolUtil
							.showShortToast(getApplicationContext(),
									R.string.toast_advice_content_no_allow_empty);
					return;
				}
				// Counts UTF-16 chars of the trimmed text, so 351 characters are rejected and 350
				// pass.
				if(advice.length()>350){
					ToolUtil
							.showShortToast(getApplicationContext(),
									"内容不能超过350个字");
					return;
				}
				getDoctorDealAlarmData(serviceLogId, advice);
			}else{
				ToolUtil
				.showShortToast(getApplicationContext(),
						"正在发送，请耐心等待");
			}

			break;
		case R.id.view_right_layout_text: {
			int id = 0;
			// An empty type leaves id at 0, which falls to default; codes without a case (such as
			// 4 or 5) also open nothing.
			if (!TextUtils.isEmpty(zztjMessageType)) {
				id = Integer.valueOf(zztjMessageType);
			}
			Intent intent = new Intent();
			switch (id) {
			case 1:
				intent.setClass(this, BloodPressureActivity.class);
				intent.putExtra("userAccount", userAccount);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(this, BloodGlucoseActivity.class);
				intent.putExtra("userAccount", userAccount);
				startActivity(intent);
				break;
			case 3:
				intent.setClass(this, TemperatureActivity.class);
				intent.putExtra("userAccount", userAccount);
				startActivity(intent);
				break;
			case 6:
				intent.setClass(this, BloodCoagulationActivity.class);
				intent.putExtra("userAccount", userAccount);
				startActivity(intent);
				break;
			case 7:
				intent.setClass(this, UricAcidActivity.class);
				intent.putExtra("userAccount", userAccount);
				startActivity(intent);
				break;
			case 8:
				intent.setClass(this, CholesterolActivity.class);
				intent.putExtra("userAccount", userAccount);
				startActivity(intent);
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Request tag that routes the finish response in onPlatformExecuted.
	 */
	private final String DOCTOR_DEAL_ALARMDATA = "doctorDealAlarmData";

	public void getDoctorDealAlarmData(String id, String content) {
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this,
				false, null);

		clientUtils.httpPost(DOCTOR_DEAL_ALARMDATA,
				"/hrs/servlet/finishPgjyServiceLogByDoctor",
				new GetDoctorDealAlarmData(id, content));
		// Cleared only after the post is queued, so a second tap shows the "please wait" toast
		// instead of sending again.
		canClick=false;

	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String sourceType,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		// Reset for every response, successful or not, so the doctor can retry after a failure.
		canClick=true;
		if (isSuccess) {
			if (sourceType.equals(DOCTOR_DEAL_ALARMDATA)) {
				GetDoctorDealAlarmData.GetDoctorDealAlarmDataResponse rsp = (GetDoctorDealAlarmData.GetDoctorDealAlarmDataResponse) GsonUtil
						.json2bean(
								result,
								GetDoctorDealAlarmData.GetDoctorDealAlarmDataResponse.class);
				int resultCode = rsp.getResultCode();
				// 0 means sent and 1 means another doctor already handled it; any other code shows
				// no toast, yet the screen still closes.
				if (0 == resultCode) {
					ToolUtil.showShortToast(getApplicationContext(), "发送成功");
				} else if (1 == resultCode) {
					ToolUtil.showShortToast(getApplicationContext(),
							"处理失败,原因：已被其他医生处理");
				}
				finish();
			} else if (sourceType.equals(GET_PGJY_SERVICELOGINFO_BYDOCTOR)) {
				GetPgjyServiceLogInfoByDoctor.PgjyServiceLogInfoResponse rsp = (GetPgjyServiceLogInfoByDoctor.PgjyServiceLogInfoResponse) GsonUtil
						.json2bean(
								result,
								GetPgjyServiceLogInfoByDoctor.PgjyServiceLogInfoResponse.class);
				GetPgjyServiceLogInfoByDoctor.PgjyServiceLogBean obj = rsp.getObj();
				String alarmInfoText = obj.getAlarmInfoText();
				String pgjy = obj.getPgjy();
				String applyTime = obj.getApplyTime();
				userAccount = obj.getUserAccount();
				userName = obj.getUserName();
				userMobile = obj.getUserMobile();
				zztjMessageType = obj.getZztjMessageType();

				// Advice already exists for this log, so it is shown read-only and the send button
				// is hidden.
				if (!TextUtils.isEmpty(pgjy)) {
					etAdviceEditText.setText(pgjy);
					etAdviceEditText.setEnabled(false);
					tvSendMessageBtn.setVisibility(View.GONE);
				} else {
					tvSendMessageBtn.setVisibility(View.VISIBLE);
				}

				tvtestResultView.setText(alarmInfoText);

				// applyTime fills the time format string from resources.
				tvtestTimeView.setText(String.format(
						getString(R.string.selfexamination_at_time),
						applyTime));
			}
		} else {
			// 处理失败
			if (!TextUtils.isEmpty(result)) {
				// A failure shows the returned text when there is any, otherwise a generic failure
				// toast.
				ToolUtil.showShortToast(getApplicationContext(), result);
			} else {
				ToolUtil.showShortToast(getApplicationContext(), "发送失败");
			}

		}
	}

	@Override
	public void onPlatformException(String type, Exception e) {
		// A network failure reaches only this callback, so sending is allowed again here too.
		canClick=true;
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.remote_monitor_message_info_layout);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		// Kept in a field so onCreate can set its text.
		oneTextTitleBar = new OneTextTitleBar();
		return oneTextTitleBar;
	}

}
