/*
 * Collects a doctor's identity and job details, two ID-card images and two job-certificate images,
 * then submits them for doctor verification. Picked or captured photos are scaled, cached under a
 * fresh UUID name, and tracked in parallel lists (local file, display bean, uploaded server path)
 * for each card kind. On submit the fields are validated. The ID images are uploaded first; when
 * all have finished, the job images are uploaded; when those finish, one HTTP post carries the
 * returned server paths. Upload results reach a main-thread Handler that keeps the completion
 * counters. The flag isCanSubmit blocks a second submit until a failure, a response or a network
 * change releases it.
 */
package cn.sytalor.dc.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.serviceManagement.ChooseAreaActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.manager.MyActivityManager;
import cn.sytalor.dc.manager.MyAllConfigsDataAndDoctorAuthInfo;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.DoctorAuthMessage;
import cn.sytalor.dc.platform.DoctorJobType;
import cn.sytalor.dc.platform.ImagesUploadResult;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.AuthenticationPathBean;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.receiver.XMPPReceiver;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.IDCardValidate;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.util.UploadUtil;
import cn.sytalor.dc.wheel.WheelOne;
import cn.sytalor.dc.widget.MyChoosePictureDialog;
import cn.sytalor.dc.widget.MyChooseSexDialog;
import cn.sytalor.dc.widget.MyDoctorTypeDialog;
import cn.sytalor.dc.widget.MyZoomBigImageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import roboguice.inject.InjectView;

/**
 * 医生认证页面
 */
public class DoctorAuthenticationActivity extends BaseActivity implements
		PlatformExecuteListener, XMPPReceiver.NetChangeChangeListener {
	public static final int TAG_ID = R.string.app_name;
	private final String TAG = DoctorAuthenticationActivity.class
			.getSimpleName();
	@InjectView(R.id.upload_id_card_layout_id)
	private RelativeLayout mIDCardLayoutUpload;
	@InjectView(R.id.upload_job_card_layout_id)
	private RelativeLayout mJobCardLayoutUpload;
	@InjectView(R.id.choose_doctor_sex_type_id)
	private TextView tvChooseDoctorSexType;
	@InjectView(R.id.choose_doctor_type_name_id)
	private TextView tvChooseDoctorTypeName;
	@InjectView(R.id.linear_id_card_image_layout_id)
	private RelativeLayout mIDCardImagesLayout;
	@InjectView(R.id.linear_job_card_image_layout_id)
	private RelativeLayout mJobCardImagesLayout;
	@InjectView(R.id.authentication_title_right_btn_id)
	private RelativeLayout mCommitRelayout;
	@InjectView(R.id.linear_upload_id_card_success_hide_id_1)
	private LinearLayout mIDCardHideDeleteAndZoom1;
	@InjectView(R.id.linear_upload_id_card_success_hide_id_2)
	private LinearLayout mIDCardHideDeleteAndZoom2;
	@InjectView(R.id.linear_upload_job_card_success_hide_id_1)
	private LinearLayout mJobCardHideDeleteAndZoom1;
	@InjectView(R.id.linear_upload_job_card_success_hide_id_2)
	private LinearLayout mJobCardHideDeleteAndZoom2;
	@InjectView(R.id.image_1_id)
	ImageView ivAddImage1;
	@InjectView(R.id.image_2_id)
	ImageView ivAddImage2;
	@InjectView(R.id.image_3_id)
	ImageView ivAddImage3;
	@InjectView(R.id.image_4_id)
	ImageView ivAddImage4;
	@InjectView(R.id.image_btn_delete_1_id)
	ImageView ivDeleteImage1;
	@InjectView(R.id.image_btn_delete_2_id)
	ImageView ivDeleteImage2;
	@InjectView(R.id.image_btn_zoom_1_id)
	ImageView ivZoomImage1;
	@InjectView(R.id.image_btn_zoom_2_id)
	ImageView ivZoomImage2;
	@InjectView(R.id.image_btn_delete_3_id)
	ImageView ivDeleteImage3;
	@InjectView(R.id.image_btn_delete_4_id)
	ImageView ivDeleteImage4;
	@InjectView(R.id.image_btn_zoom_3_id)
	ImageView ivZoomImage3;
	@InjectView(R.id.image_btn_zoom_4_id)
	ImageView ivZoomImage4;
	@InjectView(R.id.image_driver_line_id)
	private ImageView imDriverLine;
	@InjectView(R.id.authentication_title_login_btn_id)
	private RelativeLayout mLoginRelayout;
	@InjectView(R.id.layout_sex_id)
	private RelativeLayout mChooseDoctorSexLayout;
	@InjectView(R.id.edit_text_job_name_id)
	private EditText mJobName;
	@InjectView(R.id.layout_job_name_id)
	private LinearLayout mJobNameLayout;
	@InjectView(R.id.layout_career_style_id)
	private RelativeLayout mCareerStyleLayout;
	@InjectView(R.id.edit_text_idcard_num_id)
	private EditText etIDCardText;
	@InjectView(R.id.edit_text_name_id)
	private EditText etRealName;
	@InjectView(R.id.address_name_id)
	TextView addressNameText;
	@InjectView(R.id.address_info_text_id)
	EditText etAddressInfoText;
	@InjectView(R.id.layout_address_id)
	RelativeLayout addressLayout;
	
	@InjectView(R.id.recommend_code_text_id)
	private EditText recommendCodeText;
	/**
	 * Free-text street address, read from etAddressInfoText only when submit passes validation,
	 * and sent with the region code.
	 */
	private String docAddr;//具体地址
	/**
	 * Last area returned by ChooseAreaActivity; its province, city and area parts build
	 * docAddressId and the address label.
	 */
	private AddressData addressDateArgs;
	/**
	 * Request type key given to httpPost and compared in every PlatformExecuteListener callback,
	 * so only replies to the verification post are handled here.
	 */
	private final String DOCTOR_AUTH_TYPE = "doctorAuthType";// 医生认证请求类型
	/**
	 * One Timer per activity, created in onCreate and cancelled in onDestroy; dispatchKeyEvent
	 * schedules the back-key reset task on it.
	 */
	private Timer timerExitState;
	/**
	 * Static, so it is shared by all instances: true during the two-second window after a first
	 * back press; onDestroy resets it so a new instance starts clean.
	 */
	private static boolean isExitState = false;
	private TimerTask taskExitState;
	/**
	 * True while a reset task is pending, so further back presses inside the window do not
	 * schedule another one.
	 */
	private static boolean hasTask = false;
	/**
	 * Guards against double submission: cleared when a submit starts, and set back to true by
	 * upload failures, by the post's reply, finish or exception, and by a network change while the
	 * progress dialog shows.
	 */
	private boolean isCanSubmit = true;
	/**
	 * True until two ID images are held; showIDCardImageMethod sets it and the upload click reads
	 * it to enforce the two-image limit. isCanAddJobImage does the same for job images.
	 */
	private boolean isCanAddIDImage = true;
	private boolean isCanAddJobImage = true;
	/**
	 * Job types loaded once in onCreate; they fill the wheel and map a selected value back to its
	 * display name.
	 */
	private List<DoctorJobType.DoctorType> listDatas;

	/**
	 * Equals Activity.RESULT_CANCELED (0); onActivityResult ignores any result with this code.
	 */
	public final int NONE = 0;
	/** 选择身份证图片时的resultCode */
	public final int ID_CARD_RESULT_CODE = 101;
	/** 选择执业证图片时的resultCode */
	public final int JOB_CARD_RESULT_CODE = 102;
	/**
	 * Camera and gallery request codes: 1 and 2 for the ID card, 7 and 8 for the job card. The
	 * area chooser uses the literal 300.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_CALENDAR = 2;
	private final int JOB_REQUEST_CAMERA = 7;
	private final int JOB_REQUEST_CALENDAR = 8;
	public final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Handler message codes; the upload listeners post them so list and counter changes happen on
	 * the main thread.
	 */
	private final int UPLOAD_SUCCESS_CODE = 3; // 身份证图片上传成功
	private final int UPLOAD_FAILED_CODE = 4; // 身份证图片上传失败
	private final int UPLOAD_JOB_CARD_IMAGE_SUCCESS_CODE = 5; // 执业证图片上传成功
	private final int UPLOAD_JOB_CARD_IMAGE_FAILED_CODE = 6;
	/**
	 * Keys for View.setTag(int, Object) on the four image views; the thumbnail file, original file
	 * and UUID are stored under them and read back by the zoom and delete clicks.
	 */
	private final int THUMB_IMAGE_FILE_TAG = 2131199702;
	private final int ORIGINAL_IMAGE_FILE_TAG = 2131199703;
	private final int IMAGE_UUID_TAG = 2131199704;
	private ProgressDialog mProgDialog;
	/**
	 * One bean per chosen ID image, in the order added; index 0 is shown in slot 1 and index 1 in
	 * slot 2. The bean's UUID links a slot's tag to its entry.
	 */
	private ArrayList<AuthenticationPathBean> IDSuoluetuPathList = new ArrayList<AuthenticationPathBean>();
	/**
	 * Local ID image files to upload, kept in step with IDSuoluetuPathList; submit requires
	 * exactly two.
	 */
	private ArrayList<File> IDUpLoadFileList = new ArrayList<File>();
	/**
	 * Server paths returned by finished ID uploads, appended in completion order by the handler;
	 * index 0 is sent as the front image and index 1 as the back.
	 */
	private ArrayList<String> IDFilePathList = new ArrayList<String>();
	/**
	 * Upload helper for ID images; its listener posts UPLOAD_SUCCESS_CODE or UPLOAD_FAILED_CODE.
	 */
	private UploadUtil IDImagesUploadUtil = new UploadUtil();
	private WheelOne wheelOne;
	/**
	 * "1" for male and "2" for female, set by the sex dialog; the default "1" matches the label
	 * set in onCreate.
	 */
	private String sexType = "1";
	private Dialog downDialog; // 底部图片选项对话框
	/**
	 * Job-certificate counterparts of the ID lists above, with the same ordering and pairing
	 * rules.
	 */
	private ArrayList<AuthenticationPathBean> JobSuoluetuPathList = new ArrayList<AuthenticationPathBean>();
	private ArrayList<File> JobUploadFileList = new ArrayList<File>();
	private ArrayList<String> JobFilePathList = new ArrayList<String>();
	private UploadUtil JobImagesUploadUtil = new UploadUtil();
	/*
	 * 职业编码
	 */
	private String doctorType = "1";
	/**
	 * Rebuilt each time the job-type wheel is opened.
	 */
	private Dialog doctorTypeDialog;
	private String realName, IDCardContent;
	/**
	 * Job name actually sent: the typed text when doctorType is "0", otherwise doctorTypeName.
	 * doctorTypeName stays null until a type is confirmed on the wheel.
	 */
	private String typeText = "", doctorTypeName;// 职业名称
	/**
	 * Optional referral code, read from recommendCodeText at submit time and again just before the
	 * post.
	 */
	private String recommendCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		timerExitState = new Timer();
		TimerTask taskGetData = new TimerTask() {
			@Override
			public void run() {
			}
		};
		timerExitState.schedule(taskGetData, 2000);

		mCommitRelayout.setOnClickListener(this);
		mLoginRelayout.setOnClickListener(this);
		mCareerStyleLayout.setOnClickListener(this);
		mIDCardLayoutUpload.setOnClickListener(this);
		mJobCardLayoutUpload.setOnClickListener(this);
		mChooseDoctorSexLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);// 地址点击
		// Each image kind has its own listener, so ID and job completions reach the handler under
		// different message codes.
		IDImagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());
		JobImagesUploadUtil.setOnUploadProcessListener(new JobImagesUploadListener());

		// One progress dialog, created here and reused for every submit.
		initIDProgressDialog();

		String text = getResources().getString(
				R.string.doctor_authentication_choose_sex_man);
		tvChooseDoctorSexType.setText(text);
		// Registers for network-change callbacks (onNetChange); onDestroy removes the
		// registration.
		XMPPReceiver.mListeners.add(this);
		
		listDatas = MyAllConfigsDataAndDoctorAuthInfo.getInstance()
				.getDoctorJobType(DoctorAuthenticationActivity.this);
		
	}

	public DoctorAuthenticationActivity() {
		super();
	}

	@Override
	protected void onDestroy() {
		// Unregisters, cancels the timer so no pending reset runs later, and clears the static
		// back-key flags shared with any later instance.
		XMPPReceiver.mListeners.remove(this);
		timerExitState.cancel();
		isExitState = false;
		hasTask = false;
		super.onDestroy();
	}

	/**
	 * Spinner dialog that the user cannot dismiss. Only the code closes it: on upload failure, on
	 * the post's reply, or on a network change.
	 */
	private void initIDProgressDialog() {
		mProgDialog = new ProgressDialog(this);
		mProgDialog
				.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		mProgDialog.setIndeterminate(false);
		mProgDialog.setCancelable(false);
	}

	/**
	 * Single dispatcher for every view this activity registered as listener, including the delete
	 * and zoom buttons wired in showIDCardImageMethod and showJobCardImageMethod.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Delete buttons read the UUID tag of their image view; a slot that was never filled has
		// no tag, so null is passed and the delete does nothing.
		case R.id.image_btn_delete_1_id:
			String uuid1 = (String) ivAddImage1.getTag(IMAGE_UUID_TAG);
			deleteFileAndBitmapMethod(uuid1);
			break;
		// Zoom buttons open the original file stored in the image view's tag.
		case R.id.image_btn_zoom_1_id:
			File file1 = (File) ivAddImage1.getTag(ORIGINAL_IMAGE_FILE_TAG);
			showZoomBigImageDialog(file1);
			break;
		case R.id.image_btn_delete_2_id:
			String uuid2 = (String) ivAddImage2.getTag(IMAGE_UUID_TAG);
			deleteFileAndBitmapMethod(uuid2);

			break;
		case R.id.image_btn_zoom_2_id:
			File file2 = (File) ivAddImage2.getTag(ORIGINAL_IMAGE_FILE_TAG);
			showZoomBigImageDialog(file2);
			break;
		case R.id.image_btn_delete_3_id:
			String uuid3 = (String) ivAddImage3.getTag(IMAGE_UUID_TAG);
			deleteJobFileAndBitmapMethod(uuid3);
			break;
		case R.id.image_btn_zoom_3_id:
			File file3 = (File) ivAddImage3.getTag(ORIGINAL_IMAGE_FILE_TAG);
			showZoomBigImageDialog(file3);
			break;
		case R.id.image_btn_delete_4_id:
			String uuid4 = (String) ivAddImage4.getTag(IMAGE_UUID_TAG);
			deleteJobFileAndBitmapMethod(uuid4);
			break;
		case R.id.image_btn_zoom_4_id:
			File file4 = (File) ivAddImage4.getTag(ORIGINAL_IMAGE_FILE_TAG);
			showZoomBigImageDialog(file4);
			break;
		case R.id.layout_sex_id:// 选择性别
			showChooseSexImageDialog(this);
			break;
		case R.id.layout_career_style_id:// 选择职业类型
			showBottomDoctorTypeWheelDialog(this);
			break;
		case R.id.layout_address_id:// 地址
			// The result comes back in onActivityResult under request code 300 with result code
			// 40.
			Intent intent = new Intent(DoctorAuthenticationActivity.this, ChooseAreaActivity.class);
			startActivityForResult(intent, 300);
			break;
		case R.id.upload_id_card_layout_id:// 上传身份证
			// Only offers a picker while fewer than two ID images are held; otherwise shows the
			// max-count toast.
			if (isCanAddIDImage) {
				showChooseImageDialog(this, ID_CARD_RESULT_CODE);
			} else {
				String showText = getResources().getString(
						R.string.toast_choose_image_maxnum_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
			break;
		case R.id.upload_job_card_layout_id:// 上传执业证
			if (isCanAddJobImage) {
				showChooseImageDialog(this, JOB_CARD_RESULT_CODE);
			} else {
				String showText = getResources().getString(
						R.string.toast_choose_image_maxnum_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
			break;
		case R.id.authentication_title_login_btn_id:// 点击跳转到登录界面
			// Logs out, opens the login screen as a new task and closes this screen.
			DoctorClientApplication.getInstance().logout();
			Intent loginIntent = new Intent(DoctorAuthenticationActivity.this,
					LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);
			DoctorAuthenticationActivity.this.finish();
			break;
		case R.id.authentication_title_right_btn_id:// 医生认证提交按钮
			// Checks run in order: name, ID number and its format, job, region, then image counts.
			// Each failure shows a toast and breaks out, so no upload starts and no state changes.
			realName = etRealName.getText().toString();
			if (TextUtils.isEmpty(realName)) {
				String showText = getResources().getString(
						R.string.toast_no_put_in_real_name_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			IDCardContent = etIDCardText.getText().toString();
			if (TextUtils.isEmpty(IDCardContent)) {
				String showText = getResources().getString(
						R.string.toast_no_put_in_ID_card_number_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// 校验身份证号码是否合法
			if(!new IDCardValidate().isValidatedAllIdcard(IDCardContent)){
				ToolUtil.showShortToast(getApplicationContext(), "请输入合法的身份证号码！");
				break;
			}
			// Type "0" means the job name is typed by hand in mJobName, which is shown only for
			// that type.
			if (doctorType.equals("0")) {
				String jobName = mJobName.getText().toString();
				if (TextUtils.isEmpty(jobName)) {
					String showText = getResources().getString(
							R.string.toast_no_put_in_job_name_tip);
					ToolUtil.showShortToast(getApplicationContext(), showText);
					break;
				} else {
					typeText = jobName;
				}
			} else {
				typeText = doctorTypeName;
			}
			// Catches the case where no job type has been confirmed, because doctorTypeName is
			// still null.
			if (TextUtils.isEmpty(typeText)) {
				String showText = getResources().getString(
						R.string.toast_no_job_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// docAddressId is set only when the area chooser returns a result, so this blocks
			// submission until a region is chosen.
			if(TextUtils.isEmpty(docAddressId))
			{
				ToolUtil.showShortToast(getApplicationContext(), "所在地区不能为空");
				break;
			}
			int IDImageSize = IDUpLoadFileList.size();
			if (IDImageSize == 0) {
				String showText = getResources().getString(
						R.string.toast_no_upload_id_card_image_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// A count of 0 and a count of 1 get different messages; only exactly two images pass.
			if (IDImageSize != 2) {
				String showText = getResources().getString(
						R.string.toast_upload_id_card_image_is_lack_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			int jobImageSize = JobUploadFileList.size();
			if (jobImageSize == 0) {
				String showText = getResources().getString(
						R.string.toast_no_upload_job_card_image_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			if (jobImageSize != 2) {
				String showText = getResources().getString(
						R.string.toast_upload_job_card_image_is_lack_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			recommendCode = recommendCodeText.getText().toString();
			docAddr = etAddressInfoText.getText().toString();
			// Proceeds only if no submit is in flight; the flag is cleared first so another tap is
			// ignored until a callback releases it.
			if (isCanSubmit) {
				isCanSubmit = false;
				mProgDialog.setMessage("正在处理，请稍等...");
				mProgDialog.show();
				// && binds tighter than ||, so this is true when either server path list does not
				// hold exactly two entries (both lists are never null). Partial results and
				// counters are cleared and uploading restarts with the ID images only; the handler
				// starts the job uploads once every ID upload has succeeded.
				if (IDFilePathList != null && IDFilePathList.size() != 2
						|| JobFilePathList != null
						&& JobFilePathList.size() != 2) {
					if (IDFilePathList.size() > 0) {
						IDFilePathList.clear();
					}
					if (JobFilePathList.size() > 0) {
						JobFilePathList.clear();
					}
					idUploadCount = 0;
					jobUploadCount = 0;
					// Each file uses a new Smack message packet ID as its upload key; completions
					// arrive at ImagesUploadListener.
					for (int i = 0; i < IDImageSize; i++) {
						File file = IDUpLoadFileList.get(i);
						IDImagesUploadUtil.uploadFile(file,
								new org.jivesoftware.smack.packet.Message()
										.getPacketID(), getImagesUplodUrl(),
								null);
					}
				} else {
					// Both path lists already hold two entries, for example when an earlier round
					// uploaded all four images but the post then failed. The stored paths are
					// posted again without re-uploading.
					if (IDFilePathList.size() == 2
							&& JobFilePathList.size() == 2) {
						String sfzPositive = IDFilePathList.get(0);
						String sfzContrary = IDFilePathList.get(1);
						String zyzgzPositive = JobFilePathList.get(0);
						String zyzgzContrary = JobFilePathList.get(1);
						SharedPreferenceUtil.putString("statusStr", "");// 重新登录获取状态
						SharedPreferenceUtil.putString("dcLoginMode", "");// 重新登录获取状态
						submitDoctorInfo(sfzPositive, sfzContrary, sexType,
								doctorType, realName, IDCardContent, typeText,
								zyzgzPositive, zyzgzContrary, recommendCode);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the DoctorAuthMessage body and posts it to the verification servlet. docAddressId and
	 * docAddr come from fields, not parameters. The reply reaches onPlatformExecuted, or
	 * onPlatformException, tagged with DOCTOR_AUTH_TYPE.
	 */
	private void submitDoctorInfo(String sfzPositive, String sfzContrary,
			String sex, String zyType, String name, String sfzh,
			String zyTypeText, String zyzgzPositive, String zyzgzContrary,
			String recommendCode) {
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this,
				DoctorAuthenticationActivity.this, null);
		clientUtils.httpPost(DOCTOR_AUTH_TYPE,
				"/hrs/servlet/docOauthInfoServlet",
				new DoctorAuthMessage(sfzPositive, sfzContrary, sex, zyType,
						name, sfzh, zyTypeText, zyzgzPositive, zyzgzContrary,
						recommendCode, docAddressId, docAddr));
	}

	// 选择职业类型
	private void showBottomDoctorTypeWheelDialog(Activity mActivity) {
		// Opens a bottom sheet sized to the full display width, holding a one-column wheel filled
		// from listDatas.
		doctorTypeDialog = new MyDoctorTypeDialog(mActivity,
				R.style.MyCalendarDialog);
		doctorTypeDialog.setCanceledOnTouchOutside(true);
		doctorTypeDialog.setCancelable(true);
		doctorTypeDialog.show();
		WindowManager windowManager = mActivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = doctorTypeDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth();
		doctorTypeDialog.getWindow().setAttributes(lp);
		Window window = doctorTypeDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		LinearLayout timePicker1 = (LinearLayout) doctorTypeDialog
				.findViewById(R.id.timePicker1);
		wheelOne = new WheelOne(timePicker1);
		wheelOne.initDoctorTypeDate(listDatas, getApplicationContext());
		TextView buttonsure = (TextView) doctorTypeDialog
				.findViewById(R.id.choose_date_ok_id);
		buttonsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm, the selected value decides whether the custom job-name row (and its
				// divider) is shown. The value is then mapped to its name through a linear search
				// of listDatas.
				doctorType = wheelOne.getDoctorType();
				if (doctorType.equals("0")) {
					mJobNameLayout.setVisibility(View.VISIBLE);
					imDriverLine.setVisibility(View.VISIBLE);
				} else {
					mJobNameLayout.setVisibility(View.GONE);
					imDriverLine.setVisibility(View.GONE);
				}
				// If no entry's value matches, doctorTypeName keeps its previous value, which may
				// be null.
				for (int i = 0; i < listDatas.size(); i++) {
					String type = listDatas.get(i).getValue();
					if (doctorType.equals(type)) {
						doctorTypeName = listDatas.get(i).getName();
						break;
					}
				}
				tvChooseDoctorTypeName.setText(doctorTypeName);
				doctorTypeDialog.dismiss();
			}
		});
	}

	/**
	 * 获取图片上传地址
	 */
	public String getImagesUplodUrl() {
		// Appends the upload path to the stored file-server base: a base "B" gives
		// "B/fms/imagesUpload", and no stored base gives just "/fms/imagesUpload".
		String path = SharedPreferenceUtil.getString(
				"fileServerUrl", "");
		path += "/fms/imagesUpload";
		return path;
	}

	/**
	 * Shows the image centered in a cancelable dialog; tapping the image closes it.
	 */
	private void showZoomBigImageDialog(File file) {
		final Dialog dialog = new MyZoomBigImageDialog(this,
				R.style.MyDialogStyleBottom);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(true);
		ImageView mZoomBigImage = (ImageView) dialog
				.findViewById(R.id.index_logo_id);
		PhotoUtils.showImage(mZoomBigImage, PhotoUtils.getUrlFromFile(file));
		mZoomBigImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Finds the ID bean whose UUID matches the slot's tag and removes it, drops its file from the
	 * upload list, then redraws. The file stays in IDUpLoadFileList if it no longer exists on
	 * disk.
	 */
	private void deleteFileAndBitmapMethod(String UUID) {
		if (UUID != null) {
			File file = null;
			for (int i = 0; i < IDSuoluetuPathList.size(); i++) {
				AuthenticationPathBean bean = IDSuoluetuPathList.get(i);
				String id = bean.getImageUUID();
				if (UUID.equals(id)) {
					file = bean.getOriginalImagePath();
					// Removing during the index loop is fine here because the loop breaks straight
					// after.
					IDSuoluetuPathList.remove(bean);
					break;
				}
			}
			if (file != null && file.exists() && IDUpLoadFileList.contains(file)) {
				IDUpLoadFileList.remove(file);
			}
			// Redrawing after a removal moves the remaining image into slot 1 (see the case 1
			// branch of showIDCardImageMethod).
			showIDCardImageMethod();
		} else {
			return;
		}
	}

	/**
	 * Job-certificate version of deleteFileAndBitmapMethod, working on the job lists and slots 3
	 * and 4.
	 */
	private void deleteJobFileAndBitmapMethod(String UUID) {
		if (UUID != null) {
			File file = null;
			for (int i = 0; i < JobSuoluetuPathList.size(); i++) {
				AuthenticationPathBean bean = JobSuoluetuPathList.get(i);
				String id = bean.getImageUUID();
				if (UUID.equals(id)) {
					file = bean.getOriginalImagePath();
					JobSuoluetuPathList.remove(bean);
					break;
				}
			}
			if (file != null && file.exists()
					&& JobUploadFileList.contains(file)) {
				JobUploadFileList.remove(file);
			}
			showJobCardImageMethod();
		} else {
			return;
		}
	}

	/**
	 * Full-width bottom dialog with male and female buttons; each sets sexType and the label, then
	 * closes the dialog.
	 */
	private void showChooseSexImageDialog(Activity mActivity) {
		final Dialog sexDialog = new MyChooseSexDialog(mActivity,
				R.style.MyDialog);
		sexDialog.setCanceledOnTouchOutside(true);
		sexDialog.setCancelable(true);
		sexDialog.show();
		WindowManager windowManager = mActivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = sexDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		sexDialog.getWindow().setAttributes(lp);
		Window window = sexDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		sexDialog.findViewById(R.id.btn_man_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sexType = "1";
						String text = getResources().getString(
								R.string.doctor_authentication_choose_sex_man);
						tvChooseDoctorSexType.setText(text);
						sexDialog.dismiss();
					}
				});
		sexDialog.findViewById(R.id.btn_woman_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String text = getResources().getString(
								R.string.doctor_authentication_choose_sex_woman);
						tvChooseDoctorSexType.setText(text);
						sexType = "2";
						sexDialog.dismiss();
					}
				});
	}

	/**
	 * Bottom sheet offering camera or gallery. resultCode (ID_CARD_RESULT_CODE or
	 * JOB_CARD_RESULT_CODE) picks which request code is used and, for the camera, which temp file
	 * is written.
	 */
	private void showChooseImageDialog(Activity mActivity,
			final int resultCode) {
		downDialog = new MyChoosePictureDialog(mActivity, R.style.MyDialog);
		downDialog.setCanceledOnTouchOutside(true);
		downDialog.setCancelable(true);
		downDialog.show();
		WindowManager windowManager = mActivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		downDialog.getWindow().setAttributes(lp);
		Window window = downDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		downDialog.findViewById(R.id.btn_camera_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to a fixed temp name for each card kind, so each
						// capture overwrites the last. sendPicFromCamera reads the same name back
						// and copies it to a UUID-named file.
						if (resultCode == ID_CARD_RESULT_CODE) {
							intentCamera
									.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(FileCache
													.getInstance()
													.GenerateImageFile(
															"id_temp.jpg")));
							startActivityForResult(intentCamera, REQUEST_CAMERA);
						} else if (resultCode == JOB_CARD_RESULT_CODE) {
							intentCamera
									.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(FileCache
													.getInstance()
													.GenerateImageFile(
															"job_temp.jpg")));
							startActivityForResult(intentCamera,
									JOB_REQUEST_CAMERA);
						}
						downDialog.dismiss();
					}
				});
		downDialog.findViewById(R.id.btn_photo_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Gallery pick limited to images; the chosen item's Uri arrives in the
						// result Intent's data.
						Intent intentPhoto = new Intent(Intent.ACTION_PICK,
								null);
						intentPhoto.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						if (resultCode == ID_CARD_RESULT_CODE) {
							startActivityForResult(intentPhoto,
									REQUEST_CALENDAR);
						} else if (resultCode == JOB_CARD_RESULT_CODE) {
							startActivityForResult(intentPhoto,
									JOB_REQUEST_CALENDAR);
						}
						downDialog.dismiss();
					}
				});
	}

	/**
	 * Concatenated province, city and area codes of the chosen region; null until an area is
	 * returned, which blocks submission.
	 */
	private String docAddressId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera, gallery or area screens return RESULT_CANCELED (0), equal to NONE, and
		// are ignored.
		if (resultCode != NONE) {
			// Only result code 40 with request 300 counts as a chosen area; the AddressData
			// arrives as the "chooseArea" parcelable extra.
			if(40 == resultCode && requestCode == 300)
			{
				addressDateArgs = (AddressData) data.getParcelableExtra("chooseArea");
				String province = addressDateArgs.getProvince().getName();
				String city = addressDateArgs.getCity().getName();
				String area = addressDateArgs.getArea().getName();
				String provinceCode = addressDateArgs.getProvince().getCode();
				String cityCode = addressDateArgs.getCity().getCode();
				String areaCode = addressDateArgs.getArea().getCode();
				//容错处理
				provinceCode = TextUtils.isEmpty(provinceCode)? "" : provinceCode;
				cityCode = TextUtils.isEmpty(cityCode) ? "" :cityCode;
				areaCode = TextUtils.isEmpty(areaCode) ? "" :areaCode;
				province = TextUtils.isEmpty(province) ? "" :province;
				city = TextUtils.isEmpty(city) ? "" :city;
				area = TextUtils.isEmpty(area) ? "" :area;
				docAddressId = provinceCode+cityCode+areaCode;
				addressNameText.setText(province+city+area);
			}
			else if (requestCode == REQUEST_CAMERA) {
				sendPicFromCamera(data, ID_CARD_RESULT_CODE);
			} else if (requestCode == REQUEST_CALENDAR) {
				sendPicFromGallery(data, ID_CARD_RESULT_CODE);
			} else if (requestCode == JOB_REQUEST_CAMERA) {
				sendPicFromCamera(data, JOB_CARD_RESULT_CODE);
			} else if (requestCode == JOB_REQUEST_CALENDAR) {
				sendPicFromGallery(data, JOB_CARD_RESULT_CODE);
			}

		}
	}

	/**
	 * Loads the temp capture scaled to the screen's pixel size, saves it as "<uuid>.jpg" in
	 * FileCache and registers it. The same file serves as both thumbnail and original.
	 */
	private void sendPicFromCamera(Intent intent, int resultCode) {
		if (resultCode == ID_CARD_RESULT_CODE) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			String uuid_id = UUID.randomUUID().toString();
			Bitmap originalBitmap = BitmapCompress.getSmallBitmap(FileCache
					.getInstance()
					.getImageFile("id_temp.jpg")
					.getAbsolutePath(), dm.widthPixels, dm.heightPixels);
			File originalFile = FileCache.getInstance().putImage(
					uuid_id + ".jpg", originalBitmap);
			AuthenticationPathBean bean = new AuthenticationPathBean(uuid_id,
					originalFile, originalFile);
			// The upload list and the bean list are appended together so they stay the same length
			// and order.
			IDUpLoadFileList.add(originalFile);
			IDSuoluetuPathList.add(bean);
			showIDCardImageMethod();
			// The bitmap is released only after putImage has saved it and the slot has been drawn
			// from the file.
			PhotoUtils.releaseBitmap(originalBitmap);
		} else if (resultCode == JOB_CARD_RESULT_CODE) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			String uuid = UUID.randomUUID().toString();
			Bitmap originalBitmap = BitmapCompress.getSmallBitmap(FileCache
					.getInstance()
					.getImageFile(
							"job_temp.jpg")
					.getAbsolutePath(), dm.widthPixels, dm.heightPixels);
			File originalFile = FileCache.getInstance().putImage(uuid + ".jpg",
					originalBitmap);
			AuthenticationPathBean bean = new AuthenticationPathBean(uuid,
					originalFile, originalFile);
			JobUploadFileList.add(originalFile);
			JobSuoluetuPathList.add(bean);
			showJobCardImageMethod();
			PhotoUtils.releaseBitmap(originalBitmap);
		}
	}

	/**
	 * Re-attaches the slot listeners, then draws only the slot of the newest entry: with one image
	 * slot 1, with two slot 2. Slot 1 is not redrawn in the two-image case, because it already
	 * shows entry 0.
	 */
	private void showIDCardImageMethod() {
		ivDeleteImage1.setOnClickListener(this);
		ivDeleteImage2.setOnClickListener(this);
		ivZoomImage1.setOnClickListener(this);
		ivZoomImage2.setOnClickListener(this);
		int bitmapSize = IDSuoluetuPathList.size();
		Log.i("kkk", "bitmapSize...." + bitmapSize);
		if (bitmapSize > 0) {
			mIDCardImagesLayout.setVisibility(View.VISIBLE);
			switch (bitmapSize) {
			// One image, after a first add or after deleting back to one: slot 1 gets entry 0 and
			// its tags, slot 2 goes back to the placeholder with its buttons disabled, and adding
			// stays allowed.
			case 1:
				File thumbFile = IDSuoluetuPathList.get(0).getThumbImagePath();
				File originalFile = IDSuoluetuPathList.get(0)
						.getOriginalImagePath();
				String uuid = IDSuoluetuPathList.get(0).getImageUUID();
				PhotoUtils.showImage(ivAddImage1,
						PhotoUtils.getUrlFromFile(thumbFile));
				ivAddImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivAddImage1.setTag(THUMB_IMAGE_FILE_TAG, thumbFile);
				ivAddImage1.setTag(ORIGINAL_IMAGE_FILE_TAG, originalFile);
				ivAddImage1.setTag(IMAGE_UUID_TAG, uuid);
				isCanAddIDImage = true;
				ivDeleteImage1.setClickable(true);
				ivZoomImage1.setClickable(true);
				ivAddImage2.setImageResource(R.drawable.e_watermark);
				Log.i("qh", "add 2 "
						+ ivAddImage2.getDrawable().getClass().getName());
				ivDeleteImage2.setClickable(false);
				ivZoomImage2.setClickable(false);
				break;
			// Two images: slot 2 gets entry 1, all buttons are enabled and further adds are
			// refused.
			case 2:
				File thumbFile2 = IDSuoluetuPathList.get(1).getThumbImagePath();
				File originalFile2 = IDSuoluetuPathList.get(1)
						.getOriginalImagePath();
				String uuid2 = IDSuoluetuPathList.get(1).getImageUUID();
				PhotoUtils.showImage(ivAddImage2,
						PhotoUtils.getUrlFromFile(thumbFile2));
				ivAddImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivAddImage2.setTag(THUMB_IMAGE_FILE_TAG, thumbFile2);
				ivAddImage2.setTag(ORIGINAL_IMAGE_FILE_TAG, originalFile2);
				ivAddImage2.setTag(IMAGE_UUID_TAG, uuid2);
				isCanAddIDImage = false;
				ivDeleteImage1.setClickable(true);
				ivZoomImage1.setClickable(true);
				ivDeleteImage2.setClickable(true);
				ivZoomImage2.setClickable(true);
				break;
			default:
				break;
			}
		} else {
			// No images: the image row is hidden, both slots return to the placeholder and their
			// buttons stop responding.
			mIDCardImagesLayout.setVisibility(View.GONE);
			ivDeleteImage1.setClickable(false);
			ivZoomImage1.setClickable(false);
			ivDeleteImage2.setClickable(false);
			ivZoomImage2.setClickable(false);
			ivAddImage1.setImageResource(R.drawable.e_watermark);
			ivAddImage2.setImageResource(R.drawable.e_watermark);
		}
	}

	/**
	 * Job-certificate version of showIDCardImageMethod, drawing slots 3 and 4 from
	 * JobSuoluetuPathList.
	 */
	private void showJobCardImageMethod() {
		ivDeleteImage3.setOnClickListener(this);
		ivDeleteImage4.setOnClickListener(this);
		ivZoomImage3.setOnClickListener(this);
		ivZoomImage4.setOnClickListener(this);
		int bitmapSize = JobSuoluetuPathList.size();
		if (bitmapSize > 0) {
			mJobCardImagesLayout.setVisibility(View.VISIBLE);
			switch (bitmapSize) {
			case 1:
				File thumbFile = JobSuoluetuPathList.get(0)
						.getThumbImagePath();
				File OriginalFile = JobSuoluetuPathList.get(0)
						.getOriginalImagePath();
				String uuid = JobSuoluetuPathList.get(0).getImageUUID();
				PhotoUtils.showImage(ivAddImage3,
						PhotoUtils.getUrlFromFile(thumbFile));
				ivAddImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivAddImage3.setTag(THUMB_IMAGE_FILE_TAG, thumbFile);
				ivAddImage3.setTag(ORIGINAL_IMAGE_FILE_TAG, OriginalFile);
				ivAddImage3.setTag(IMAGE_UUID_TAG, uuid);
				isCanAddJobImage = true;
				ivDeleteImage3.setClickable(true);
				ivZoomImage3.setClickable(true);
				ivAddImage4.setImageResource(R.drawable.e_watermark);
				ivDeleteImage4.setClickable(false);
				ivZoomImage4.setClickable(false);
				break;
			case 2:
				File thumbFile2 = JobSuoluetuPathList.get(1)
						.getThumbImagePath();
				File OriginalFile2 = JobSuoluetuPathList.get(1)
						.getOriginalImagePath();
				String uuid2 = JobSuoluetuPathList.get(1).getImageUUID();
				PhotoUtils.showImage(ivAddImage4,
						PhotoUtils.getUrlFromFile(thumbFile2));
				ivAddImage4.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivAddImage4.setTag(THUMB_IMAGE_FILE_TAG, thumbFile2);
				ivAddImage4.setTag(ORIGINAL_IMAGE_FILE_TAG, OriginalFile2);
				ivAddImage4.setTag(IMAGE_UUID_TAG, uuid2);
				isCanAddJobImage = false;
				ivDeleteImage3.setClickable(true);
				ivZoomImage3.setClickable(true);
				ivDeleteImage4.setClickable(true);
				ivZoomImage4.setClickable(true);
				break;
			default:
				break;
			}
		} else {
			mJobCardImagesLayout.setVisibility(View.GONE);
			ivDeleteImage3.setClickable(false);
			ivZoomImage3.setClickable(false);
			ivDeleteImage4.setClickable(false);
			ivZoomImage4.setClickable(false);
			ivAddImage3.setImageResource(R.drawable.e_watermark);
			ivAddImage4.setImageResource(R.drawable.e_watermark);
		}
	}

	/**
	 * Resolves the picked Uri to a file path through the MediaStore DATA column, scales it to
	 * screen size and caches a UUID-named copy. If the query returns no cursor, the pick is
	 * dropped without feedback.
	 */
	private void sendPicFromGallery(Intent intent, int resultCode) {
		Uri uri = intent.getData();
		ContentResolver resolver = getContentResolver();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The pick Uri names a single item, so the first row holds its path.
			cursor.moveToFirst();
			String selectFilename = cursor.getString(column_index);
			cursor.close();
			String uuid = UUID.randomUUID().toString();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Bitmap smallBmp = BitmapCompress.getSmallBitmap(selectFilename, dm.widthPixels, dm.heightPixels);
			// The cached copy is what gets uploaded and deleted, so the user's original gallery
			// file is never touched.
			File fileFromGellary = FileCache.getInstance().putImage(uuid + ".jpg", smallBmp);
			PhotoUtils.releaseBitmap(smallBmp);
			if (resultCode == ID_CARD_RESULT_CODE) {				
				AuthenticationPathBean bean = new AuthenticationPathBean(uuid,
						fileFromGellary, fileFromGellary);
				IDUpLoadFileList.add(fileFromGellary);
				IDSuoluetuPathList.add(bean);
				showIDCardImageMethod();
			} else if (resultCode == JOB_CARD_RESULT_CODE) {
				AuthenticationPathBean bean = new AuthenticationPathBean(uuid,
						fileFromGellary, fileFromGellary);
				JobUploadFileList.add(fileFromGellary);
				JobSuoluetuPathList.add(bean);
				showJobCardImageMethod();
			}
		}

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.doctor_authentication_layout);
	}

	/**
	 * No shared title bar; this layout supplies its own submit and login buttons.
	 */
	@Override
	protected DoctorTitleBar createTitleBar() {
		return null;
	}

	/**
	 * Double-press exit: a first back press warns and arms a two-second window, and a second press
	 * inside it closes every tracked activity. Other keys pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (!isExitState) {
				isExitState = true;
				String showText = getResources().getString(
						R.string.toast_quit_app_info_text);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				if (!hasTask) {
					hasTask = true;
					// Cancels any old reset task before a new one replaces the reference.
					if (taskExitState != null) {
						taskExitState.cancel();
					}
					taskExitState = new TimerTask() {
						@Override
						public void run() {
							isExitState = false;
							hasTask = false;
						}
					};
					timerExitState.schedule(taskExitState, 2000); // 定时2秒清除退出标志
																	// (如果超过2秒没用连续的退出的两次事件)

				}
			} else {
				// Second press inside the window: clears the activity stack held by
				// MyActivityManager, then finishes this screen.
				MyActivityManager.removeAllActivity();
				finish();
			}
			// Back-down events are always consumed, so the default back action never runs here.
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * Re-enables submit and hides the spinner for any request type before checking that this reply
	 * is for the verification post.
	 */
	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		isCanSubmit = true;
		mProgDialog.dismiss();
		if (DOCTOR_AUTH_TYPE.equals(type)) {// 医生认证请求返回
			if (isSuccess) {
				DoctorAuthMessage.AuthenticationResponse rsp = (DoctorAuthMessage.AuthenticationResponse) GsonUtil.json2bean(
						result, DoctorAuthMessage.AuthenticationResponse.class);
				String reason = rsp.getReason();
				// A true isUniqueSfzh means the ID number was accepted: show success, open the
				// pending-review screen and close this one.
				if (rsp.isUniqueSfzh()) {
					String showText = getResources().getString(
							R.string.toast_submit_doctor_info_success_tip);
					ToolUtil.showLongToast(getApplicationContext(), showText);
					startActivity(DoctorAuthenticationUnderwayActivity.class);
					finish();
				} else {
					String showText;
					// A server reason overrides the default duplicate-ID message; the user is then
					// logged out and sent to login.
					if(!TextUtils.isEmpty(reason))
					{
						showText = reason;
					}
					else
					{
						showText = "此身份证号已经认证过，不能重复认证";
					}
					ToolUtil.showLongToast(getApplicationContext(), showText);
					DoctorClientApplication.getInstance().logout();
					Intent loginIntent = new Intent(DoctorAuthenticationActivity.this,LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(loginIntent);
					finish();
				}
				// Cleared only after a successful reply. A failed post leaves the uploaded paths
				// in place so the next submit can reuse them.
				releaseData();
			} else {
				String showText = getResources().getString(
						R.string.toast_submit_fail_tip);
				ToolUtil.showLongToast(getApplicationContext(), showText);
			}
		}
	}

	/**
	 * Empties all six image lists and both counters; the next submit then starts from a full
	 * upload.
	 */
	private void releaseData() {
		if (IDUpLoadFileList != null && IDUpLoadFileList.size() > 0) {
			IDUpLoadFileList.clear();
		}
		if (IDFilePathList != null && IDFilePathList.size() > 0) {
			IDFilePathList.clear();
		}
		if (JobFilePathList != null && JobFilePathList.size() > 0) {
			JobFilePathList.clear();
		}
		if (JobUploadFileList != null && JobUploadFileList.size() > 0) {
			JobUploadFileList.clear();
		}
		if (IDSuoluetuPathList != null && IDSuoluetuPathList.size() > 0) {
			IDSuoluetuPathList.clear();
		}
		if (JobSuoluetuPathList != null && JobSuoluetuPathList.size() > 0) {
			JobSuoluetuPathList.clear();
		}
		jobUploadCount = 0;
		idUploadCount = 0;
	}

	@Override
	public void onPlatformFinishAll(String type) {
		// Another point where the submit guard is released once the verification request has
		// finished.
		if (DOCTOR_AUTH_TYPE.equals(type)) {
			isCanSubmit = true;
		}
	}

	@Override
	public void onPlatformException(String type, Exception exception) {
		// A transport error on the post re-enables submit and shows the failure toast; the spinner
		// is not touched here.
		if (DOCTOR_AUTH_TYPE.equals(type)) {
			String showText = getResources().getString(
					R.string.toast_submit_fail_tip);
			ToolUtil.showLongToast(getApplicationContext(), showText);
			isCanSubmit = true;
		}
	}

	/**
	 * Successful job uploads in the current round, compared with JobUploadFileList.size() in the
	 * handler.
	 */
	private int jobUploadCount = 0;
	
	public class JobImagesUploadListener implements
			UploadUtil.OnUploadProcessListener {

		@Override
		public void initUpload(String fileKey, int fileSize) {

		}

		@Override
		public void onUploadProcess(String responseMsg, int uploadSize) {
		}

		@Override
		public void onUploadDone(String filekey, int responseCode,
				String message) {
			// Response code 1 counts as success; the first list entry's o_path is the server path
			// that is kept.
			if (responseCode == 1) {
				ImagesUploadResult result = (ImagesUploadResult) GsonUtil.json2bean(message,
						ImagesUploadResult.class);
				// 路径和计数交给主线程记：两张图几乎同时传完时，只有最后一条消息看到计数等于文件数
				handler.obtainMessage(UPLOAD_JOB_CARD_IMAGE_SUCCESS_CODE,
						result.getList().get(0).getO_path()).sendToTarget();
			} else {
				// Failure bumps the counter before the handler resets it to zero.
				jobUploadCount++;
				handler.sendEmptyMessage(UPLOAD_JOB_CARD_IMAGE_FAILED_CODE);
			}
		}
	}

	/**
	 * Successful ID uploads in the current round; the handler starts the job uploads when this
	 * reaches IDUpLoadFileList.size().
	 */
	private int idUploadCount = 0;
	
	public class ImagesUploadListener implements
			UploadUtil.OnUploadProcessListener {
		@Override
		public void initUpload(String fileKey, int fileSize) {
		}

		@Override
		public void onUploadProcess(String responseMsg, int uploadSize) {
		}

		@Override
		public void onUploadDone(String filekey, int responseCode,
				String message) {
			// Same success rule as the job listener, but the result is posted under the ID message
			// codes.
			if (responseCode == 1) {
				ImagesUploadResult result = (ImagesUploadResult) GsonUtil.json2bean(message,
						ImagesUploadResult.class);
				// 路径和计数交给主线程记：两张图几乎同时传完时，只有最后一条消息看到计数等于文件数
				handler.obtainMessage(UPLOAD_SUCCESS_CODE,
						result.getList().get(0).getO_path()).sendToTarget();
			} else {
				Log.i("kkk", "图片上传失败");
				idUploadCount++;
				handler.sendEmptyMessage(UPLOAD_FAILED_CODE);
			}
		}
	}

	/**
	 * Created during field setup on the thread that builds the activity, the main thread, so every
	 * message here runs in order on it and the lists and counters change one message at a time.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Appends the path and counts. With two ID files the first arrival gives 1; the second
			// gives 2, which equals the file count and starts both job uploads. The delete and
			// zoom rows are hidden so the images cannot change mid-upload.
			case UPLOAD_SUCCESS_CODE:
				IDFilePathList.add((String) msg.obj);
				idUploadCount++;
				if (idUploadCount == IDUpLoadFileList.size()) {
					for (int i = 0; i < JobUploadFileList.size(); i++) {
						File file = JobUploadFileList.get(i);
						Log.i("kkk", "file....." + file);
						JobImagesUploadUtil.uploadFile(file,
								new org.jivesoftware.smack.packet.Message()
										.getPacketID(), getImagesUplodUrl(),
								null);
					}
				}
				mIDCardHideDeleteAndZoom1.setVisibility(View.GONE);
				mIDCardHideDeleteAndZoom2.setVisibility(View.GONE);
				break;
			// Ends the round: hides the spinner, resets the counter, re-enables submit and shows
			// the image controls again. Any partial paths stay, so the next submit sees a size
			// other than 2 and starts over.
			case UPLOAD_FAILED_CODE:
				mProgDialog.dismiss();
				idUploadCount = 0;
				isCanSubmit = true;
				ToolUtil.showShortToast(getApplicationContext(), "数据保存失败");
				mIDCardHideDeleteAndZoom1.setVisibility(View.VISIBLE);
				mIDCardHideDeleteAndZoom2.setVisibility(View.VISIBLE);
				break;
			// When the count reaches the job file count, all four server paths are read by index
			// and the verification post is sent. This expects two entries in each list, which the
			// submit checks guarantee.
			case UPLOAD_JOB_CARD_IMAGE_SUCCESS_CODE:
				JobFilePathList.add((String) msg.obj);
				jobUploadCount++;
				if (jobUploadCount == JobUploadFileList.size()) {
					String sfzPositive = IDFilePathList.get(0);
					String sfzContrary = IDFilePathList.get(1);
					String zyzgzPositive = JobFilePathList.get(0);
					String zyzgzContrary = JobFilePathList.get(1);
					SharedPreferenceUtil.putString("statusStr", "");// 重新登录获取状态
					SharedPreferenceUtil.putString("dcLoginMode", "");// 重新登录获取状态
					// Re-read so that an edit made during the upload is still sent.
					recommendCode = recommendCodeText.getText().toString();
					submitDoctorInfo(sfzPositive, sfzContrary, sexType,
							doctorType, realName, IDCardContent, typeText,
							zyzgzPositive, zyzgzContrary, recommendCode);
				}
				mJobCardHideDeleteAndZoom1.setVisibility(View.GONE);
				mJobCardHideDeleteAndZoom2.setVisibility(View.GONE);
				break;
			// Job failure mirrors the ID failure branch and restores the job image controls.
			case UPLOAD_JOB_CARD_IMAGE_FAILED_CODE:
				mProgDialog.dismiss();
				jobUploadCount = 0;
				isCanSubmit = true;
				ToolUtil.showShortToast(getApplicationContext(), "数据保存失败...");
				mJobCardHideDeleteAndZoom1.setVisibility(View.VISIBLE);
				mJobCardHideDeleteAndZoom2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * If a submit is showing its spinner when the network changes, the spinner is closed and
	 * submit is enabled again; the upload itself is not cancelled here.
	 */
	@Override
	public void onNetChange() {
		if (mProgDialog != null && mProgDialog.isShowing()) {
			Log.i(TAG, "网络断开了");
			mProgDialog.dismiss();
			isCanSubmit = true;
		}
	}
}
