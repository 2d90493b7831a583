/*
 * Shows a doctor's profile for viewing and editing, and saves it to the server and to shared
 * preferences. Fields are filled from preferences first, then two network requests refresh them:
 * each response is written back to preferences and the views are reloaded from there. Sex,
 * birthday, clinical title and avatar are picked through dialogs and the camera, gallery and crop
 * intents; the title list depends on the practice type and comes from the file cache or from a
 * request. Saving validates the names, uploads a newly cropped avatar first when there is one,
 * then posts the basic info, and in login mode "2" also posts the attach info before storing
 * everything and finishing.
 */
package cn.sytalor.dc.activity.personalCenter;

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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PostResultListener;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.DoctorJobType;
import cn.sytalor.dc.platform.DoctorJobType.ClinicType;
import cn.sytalor.dc.platform.DoctorJobType.DoctorType;
import cn.sytalor.dc.platform.DoctorJobType.DoctorTypesResponse;
import cn.sytalor.dc.platform.GetfetchDoctorInfo;
import cn.sytalor.dc.platform.GetfetchDoctorInfo.GetUserAttatchInfoResponse;
import cn.sytalor.dc.platform.GetfetchDoctorInfo.UserAttatchInfo;
import cn.sytalor.dc.platform.ImagesUploadResult;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchUserInformation;
import cn.sytalor.dc.platform.SearchUserInformation.SearchUserInformationResponse;
import cn.sytalor.dc.platform.SearchUserInformation.UserInformationBean;
import cn.sytalor.dc.platform.UpdateUserAttatchInfo;
import cn.sytalor.dc.platform.UpdateUserInfo;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.util.UploadUtil;
import cn.sytalor.dc.util.UploadUtil.OnUploadProcessListener;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.widget.MyCalendarDialog;
import cn.sytalor.dc.widget.MyDialog;
import cn.sytalor.dc.widget.MyDialog.OnDataSelectedListener;
import cn.sytalor.dc.widget.MyWheelDialog;
import cn.sytalor.dc.widget.MyWheelDialog.OnWheelSelectedListener;
import cn.sytalor.dc.widget.RoundCornerImageView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Requests posted with a type string report back through onPlatformExecuted, which tells them
 * apart by that string; the job-type request uses its own result listener instead.
 */
public class PersonalInformationActivity extends BaseActivity implements
		PlatformExecuteListener {

	/**
	 * Views are filled in by RoboGuice injection from the layout given in setContentView().
	 */
	@InjectView(R.id.doctor_photo)
	RoundCornerImageView doctorPhoto;

	@InjectView(R.id.doctor_name)
	EditText doctorName;

	@InjectView(R.id.doctor_nickname)
	EditText doctorNickname;

	@InjectView(R.id.doctor_sex)
	TextView doctorSex;

	@InjectView(R.id.doctor_sex_layout)
	LinearLayout doctorSexLayout;

	@InjectView(R.id.doctor_birthday)
	TextView doctorBirthday;

	@InjectView(R.id.doctor_birthday_layout)
	LinearLayout doctorBirthdayLayout;

	@InjectView(R.id.doctor_clinical_titles)
	TextView clinicalTitles;

	@InjectView(R.id.the_hospital)
	TextView theHospital;

	@InjectView(R.id.the_keshi)
	TextView theKeshi;

	@InjectView(R.id.doctor_clinical_titles_pre)
	ImageView clinicalTitlesPre;

	@InjectView(R.id.doctor_clinical_titles_layout)
	LinearLayout doctorClinicalTitlesLayout;

	@InjectView(R.id.doctor_practice_type)
	TextView practiceType;

	/**
	 * Free-text title, used whenever the title code is "0"; its row is shown only in that case.
	 */
	@InjectView(R.id.other_clinical_titles)
	EditText otherClinicalTitles;

	@InjectView(R.id.other_clinical_titles_layout)
	LinearLayout otherClinicalTitlesLayout;

	/**
	 * The hospital and department rows are revealed only once a non-empty hospital name is stored.
	 */
	@InjectView(R.id.hosptial_linear_layout_id)
	LinearLayout hospticalLayout;

	@InjectView(R.id.keshi_linear_layout_id)
	LinearLayout keshiLayout;

	/**
	 * Built in createDialog; the chosen position plus one becomes the gender code.
	 */
	private MyDialog sexDialog;// 性別選擇對話框

	@InjectResource(R.array.sexs)
	String[] sexs;// 性別選項

	private OneTextTitleBar titleBar;// 标题栏

	private ProgressDialog mProgDialog; // 进度提示框
	/**
	 * Its upload listener is set in setListener, so onCreate must create it before calling that
	 * method.
	 */
	private UploadUtil imagesUploadUtil = null;

	private MyWheelDialog clinicalDilaog;// 職稱選擇器
	/**
	 * Non-null only after a crop result; on save it decides whether an upload runs before the
	 * profile update.
	 */
	private Bitmap avatar = null;// 头像
	/**
	 * Starts as the stored URL and is replaced by the uploaded file's path; it is sent with
	 * UpdateUserInfo and stored on success.
	 */
	private String avatarUrl = "";

	private AsyncHttpClientUtils clientUtilsGetBasicInfo; // 用户个人信息
	private AsyncHttpClientUtils clientUtilsGetAttachInfo; // 用户个人附加信息
	private AsyncHttpClientUtils clientUtilsUpdateBasicInfo; // 更新用户个人信息
	private AsyncHttpClientUtils clientUtilsUpdateAttachInfo; // 更新用户个人附加信息
	private AsyncHttpClientUtils clientUtilsGetDoctorJobType; // 獲取醫生執業類型

	/**
	 * Gender code: "1" or "2" after a dialog pick, otherwise whatever preferences held, possibly
	 * empty.
	 */
	private String sex = "";// 性別
	/**
	 * Title code sent on save; "0" means the free text in otherClinicalTitles is the title.
	 */
	private String title = "";// 職稱
	/**
	 * Practice type code; while empty, the title wheel is not built and saveUserAttachInfo builds
	 * it once the server supplies a type.
	 */
	private String type = "";// 執業類型
	/**
	 * Names shown in the title wheel, appended by createClinicalDialog; when empty, tapping the
	 * title row shows a toast instead.
	 */
	private List<String> clinicalTitleNames = new ArrayList<String>();
	/**
	 * Maps a wheel entry's name to its code; if two titles share a name, the later one's code
	 * wins.
	 */
	private Map<String, String> clinicMap = new HashMap();

	private View timePicker1;
	private WheelMain wheelMain;// 日期选择器
	private Dialog downDialog;// 底部弹出对话框

	/**
	 * These type strings are passed to httpPost and compared in onPlatformExecuted to route each
	 * response.
	 */
	private static final String UPDATE_USER_BASIC_INFO = "UpdateUserInfo";
	private static final String UPDATE_USER_ATTATCH_INFO = "UpdateUserAttatchInfo";
	private static final String GET_USER_ATTATCH_INFO = "GetUserAttatchInfo";
	private static final String GET_USER_BASIC_INFO = "SearchUserInformation";
	/**
	 * Login mode from "dcLoginMode", default "1": mode "1" locks sex and title editing, mode "2"
	 * adds the attach-info update on save.
	 */
	private String isPersonal;

	private static final String TAG = "PersonalInformationActivity";

	/**
	 * Practice types with their titles, read from the file cache under KEY or fetched and then
	 * cached.
	 */
	private List<DoctorJobType.DoctorType> doctorTypes;
	public static final String KEY = "DoctorJobType";
	private FileCache fileCache;// 本地缓存

	/**
	 * Message codes for the handler below; 181 to 183 are separate request codes for
	 * startActivityForResult.
	 */
	private static final int UPLOAD_SUCCESS_CODE = 4;// 圖片上傳成功
	private static final int UPLOAD_FAILED_CODE = 5;// 圖片上傳失敗
	private static final int SAVE_SUCCEED_CODE = 7;// 更新個人信息成功
	private static final int SAVE_FAILED_CODE = 8;// 更新個人信息失敗
	private static final int SAVE_ATTATCH_FAILED_CODE = 9;// 更新個人附加信息失敗

	private static final int CAMERA_CODE = 1;
	private static final int GALLERY_CODE = 2;
	private static final int PHOTO_RESOULT = 3;

	/**
	 * Created with the activity on the UI thread, so its messages run there; the upload listener
	 * posts here instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The new avatarUrl is already set by the upload listener, so the profile update
			// continues from here.
			case UPLOAD_SUCCESS_CODE:
				mProgDialog.dismiss();
				updateUserInfo();
				break;
			case UPLOAD_FAILED_CODE:
				String string2 = getResources().getString(
						R.string.personal_center_upload_picture_failure);
				ToolUtil.showShortToast(getApplicationContext(), string2);
				mProgDialog.dismiss();
				break;
			// Success closes the screen; the failure cases only dismiss the progress dialog so the
			// user can retry.
			case SAVE_SUCCEED_CODE:
				String showText = getResources().getString(
						R.string.personal_center_update_info_success);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				finish();
				break;
			case SAVE_FAILED_CODE:
				String show = getResources().getString(
						R.string.personal_center_update_info_failure);
				ToolUtil.showShortToast(getApplicationContext(), show);
				mProgDialog.dismiss();
				break;
			case SAVE_ATTATCH_FAILED_CODE:
				String attach = getResources().getString(
						R.string.personal_center_update_attach_info_failure);
				ToolUtil.showShortToast(getApplicationContext(), attach);
				mProgDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_information);
	}

	// 获取页面控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the upload helper must exist before setListener, and preferences must be
		// loaded before createDialog, which reads type.
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(
				R.string.personal_center_information));
		titleBar.setText(getResources().getString(
				R.string.personal_center_save));
		imagesUploadUtil = new UploadUtil();
		clientUtilsGetBasicInfo = new AsyncHttpClientUtils(this, this, false,
				null);
		clientUtilsGetAttachInfo = new AsyncHttpClientUtils(this, this, false,
				null);
		clientUtilsUpdateBasicInfo = new AsyncHttpClientUtils(this, this, true,
				null);
		clientUtilsUpdateAttachInfo = new AsyncHttpClientUtils(this, this, true,
				null);
		clientUtilsGetDoctorJobType = new AsyncHttpClientUtils(this, this,
				false, null);
		// The name cannot be edited here, yet Save still rejects it when empty.
		doctorName.setEnabled(false);
		doctorName.setFocusable(false);
		doctorNickname.requestFocus();

		isPersonal = SharedPreferenceUtil.getString(
				"dcLoginMode", "1");
		// Disabled rows ignore taps, so in mode "1" sex and title stay as loaded.
		if (isPersonal.equals("1")) {
			doctorSexLayout.setEnabled(false);
			doctorClinicalTitlesLayout.setEnabled(false);
			clinicalTitlesPre.setVisibility(View.INVISIBLE);
		}

		fileCache = FileCache.getInstance();
		setListener();
		initProgressDialog();
		loadDataFromPreference();
		// Responses arrive later and overwrite preferences, then reload every field shown.
		loadDataFromNetwork();
		createDialog();

	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	// 控件点击事件
	public void setListener() {
		doctorPhoto.setOnClickListener(this);
		doctorSexLayout.setOnClickListener(this);
		doctorBirthdayLayout.setOnClickListener(this);
		doctorClinicalTitlesLayout.setOnClickListener(this);
		imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());
	}

	// 初始化提示框
	private void initProgressDialog() {
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgDialog.setIndeterminate(false);
		mProgDialog.setCancelable(false);
	}

	// 从网络中加载头像
	private void loadAavatar() {
		// The local avatarUrl hides the field of the same name; an empty stored URL leaves the
		// current image untouched.
		String avatarUrl = SharedPreferenceUtil.getString(
				"USER_AVATAR_URL", "");
		if (!TextUtils.isEmpty(avatarUrl)) {
			doctorPhoto.setTag(R.string.app_health_records, avatarUrl);
			PhotoUtils.showImageRound(doctorPhoto, avatarUrl);
		}
	}

	/**
	 * Builds the sex dialog, then the title wheel only if type is already known, from the cached
	 * list when non-empty or else via a request.
	 */
	public void createDialog() {
		sexDialog = new MyDialog(this, sexs);
		sexDialog.setOnDataSelectedListener(new OnDataSelectedListener() {

			@Override
			public void onDataSelected(int position, String data) {
				doctorSex.setText(data);
				// Position 0 gives "1" and position 1 gives "2", the same mapping
				// loadDataFromPreference uses to pick the label.
				sex = "" + (position + 1);
				sexDialog.dismiss();
			}
		});

		MyLog.info(TAG, "type:" + type);
		if (!type.equals("")) {
			doctorTypes = new ArrayList<DoctorJobType.DoctorType>();
			if (fileCache.readObject(KEY) != null) {
				// 從本地緩存獲取醫生職業列表信息
				doctorTypes = (List<DoctorJobType.DoctorType>) fileCache
						.readObject(KEY);
				if (doctorTypes.size() > 0) {
					createClinicalDialog();
				} else {
					MyLog.info(TAG, "doctorTypes is empty");
					getDoctorJobType();
				}
			} else {
				MyLog.info(TAG, "fileCache is empty");
				getDoctorJobType();
			}
		}
	}

	/**
	 * Takes the titles of the DoctorType whose value equals type, the last match if several; with
	 * no match the wheel is built with no entries.
	 */
	public void createClinicalDialog() {
		MyLog.info(TAG, "createClinicalDialog");
		MyLog.info(TAG, "type2:" + type);
		List<ClinicType> clinicTypes = new ArrayList<DoctorJobType.ClinicType>();
		MyLog.info(TAG, "doctorTypes.size:" + doctorTypes.size());
		for (DoctorType doctorType : doctorTypes) {
			if (doctorType.getValue().equals(type)) {
				clinicTypes = doctorType.getTitles();
			}
		}
		for (ClinicType clinicType : clinicTypes) {
			clinicalTitleNames.add(clinicType.getName());
			clinicMap.put(clinicType.getName(), clinicType.getValue());
		}
		clinicalDilaog = new MyWheelDialog(this, clinicalTitleNames);
		clinicalDilaog
				.setOnWheelSelectedListener(new OnWheelSelectedListener() {

					@Override
					public void onWheelSelected(int position, String data) {
						clinicalDilaog.dismiss();
						clinicalTitles.setText(data);
						// The code comes from clinicMap; for example a title whose code is "0"
						// reveals the free-text row and moves focus to it.
						title = clinicMap.get(data);
						if (title.equals("0")) {
							otherClinicalTitlesLayout.setVisibility(View.VISIBLE);
							otherClinicalTitles.requestFocus();
						} else {
							otherClinicalTitlesLayout.setVisibility(View.GONE);
						}
					}
				});
	}

	// 从首选项中加载数据
	public void loadDataFromPreference() {
		// Called at start and after each network save, so unsaved edits in these fields are
		// replaced by the stored values.
		doctorName.setText(SharedPreferenceUtil.getString("NAME", ""));
		doctorNickname.setText(SharedPreferenceUtil.getString(
				"NICKNAME", ""));
		sex = SharedPreferenceUtil.getString("GENDER", "");
		// For example "2" shows sexs[1], while "1" or "" shows sexs[0]; the sex field keeps the
		// raw stored value, even empty.
		if (sex.equals("2")) {
			doctorSex.setText(sexs[1]);
		} else {
			doctorSex.setText(sexs[0]);
		}
		doctorBirthday.setText(SharedPreferenceUtil.getString(
				"BIRTHDAY", ""));
		type = SharedPreferenceUtil.getString("ZY_TYPE", "");
		// 职称不重新选择时，保存时照旧发送原来的职称
		title = SharedPreferenceUtil.getString("TITLE", "");
		// With code "0" the stored title text is the free text, so it is copied into the free-text
		// field as well.
		if (title.equals("0")) {
			otherClinicalTitles.setText(SharedPreferenceUtil.getString("TITLE_TEXT", ""));
		}

		clinicalTitles.setText(SharedPreferenceUtil.getString(
				"TITLE_TEXT", ""));
		practiceType.setText(SharedPreferenceUtil.getString(
				"ZY_TYPE_TEXT", ""));

		String hospital = SharedPreferenceUtil.getString(
				"HOSPITAL_NAME", "");
		// Rows are only revealed here and never hidden again.
		if (!TextUtils.isEmpty(hospital)) {
			hospticalLayout.setVisibility(View.VISIBLE);
			keshiLayout.setVisibility(View.VISIBLE);
		}
		theHospital.setText(hospital);

		theKeshi.setText(SharedPreferenceUtil.getString("deptName",
				""));
		avatarUrl = SharedPreferenceUtil.getString("USER_AVATAR_URL",
				"");

		loadAavatar();
	}

	// 从网络中加载数据
	public void loadDataFromNetwork() {
		// Both requests run independently; each result is handled in onPlatformExecuted by its
		// type string.
		clientUtilsGetBasicInfo.httpPost(GET_USER_BASIC_INFO,
				"/uums/servlet/searchUserInfoServlet", new SearchUserInformation());
		clientUtilsGetAttachInfo.httpPost(GET_USER_ATTATCH_INFO,
				"/hrs/servlet/fetchDoctorInfo", new GetfetchDoctorInfo());
	}

	public void updateUserInfo() {
		// Sends the current field values, the sex code, avatarUrl and the SFZH value from
		// preferences; no check on the birthday format is made here.
		String sfzh = SharedPreferenceUtil.getString("SFZH", "");
		clientUtilsUpdateBasicInfo.httpPost(UPDATE_USER_BASIC_INFO,
				"/uums/servlet/updateUserInfoServlet", new UpdateUserInfo(
						doctorBirthday.getText().toString(), sex, doctorName
								.getText().toString(), doctorNickname.getText()
								.toString(), avatarUrl, "", sfzh));
	}

	/**
	 * 事件列表透传
	 * 
	 * @see cn.sytalor.dc.activity.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// The base class sees every click before the cases below.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.doctor_photo:
			showSelectPic();
			break;
		case R.id.doctor_sex_layout:
			sexDialog.show();
			break;
		case R.id.doctor_birthday_layout:
			showBottomCalendarWheelDialog(this);
			break;
		case R.id.doctor_clinical_titles_layout:
			// Practice type "0" uses no wheel: the title is forced to "0" and typed into the
			// free-text field.
			if (type.equals("0")) {
				otherClinicalTitlesLayout.setVisibility(View.VISIBLE);
				otherClinicalTitles.requestFocus();
				title = "0";
			} else {
				if (clinicalTitleNames == null
						|| clinicalTitleNames.size() == 0) {
					String showText = getResources().getString(
							R.string.personal_center_clinical_title_is_empty);
					ToolUtil.showShortToast(getApplicationContext(), showText);
					return;
				}
				if (clinicalDilaog != null) {
					clinicalDilaog.show();
				}
			}
			break;
		// Save: name and nickname must be non-empty after trimming, and the trimmed nickname must
		// not contain a space; for example "Dr Li" is rejected, while " Li" passes and is sent
		// untrimmed.
		case R.id.view_right_layout_text:
			if (doctorName.getText().toString().trim().isEmpty()) {
				String showText = getResources().getString(
						R.string.personal_center_name_isempty);
				ToolUtil.showShortToast(this, showText);
				return;
			}
			if (doctorNickname.getText().toString().trim().isEmpty()) {
				String showText = getResources().getString(
						R.string.personal_center_nickname_isempty);
				ToolUtil.showShortToast(this, showText);
				return;
			}
			if (doctorNickname.getText().toString().trim().contains(" ")) {
				String showText = getResources().getString(
						R.string.personal_center_nickname_contains_space);
				ToolUtil.showShortToast(this, showText);
				return;
			}
			// With a new avatar the update waits for the upload; the handler calls updateUserInfo
			// on success.
			if (avatar != null) {
				uploadPic();
			} else {
				updateUserInfo();
			}
			break;
		}
	}

	/**
	 * 底部弹出对话框
	 * 
	 * @param mActivity
	 */
	private void showBottomCalendarWheelDialog(Activity mActivity) {
		// A new dialog is built on every tap; it is stretched to the display width and anchored to
		// the bottom.
		downDialog = new MyCalendarDialog(mActivity, R.style.MyCalendarDialog);
		downDialog.setCanceledOnTouchOutside(true);
		downDialog.setCancelable(true);
		downDialog.show();// 如果没调用这个方法 后面都是空指针异常

		WindowManager windowManager = mActivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		downDialog.getWindow().setAttributes(lp);

		Window window = downDialog.getWindow();

		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

		window.setWindowAnimations(R.style.dialogWindowAnim);

		timePicker1 = (View) downDialog.findViewById(R.id.timePicker1);
		wheelMain = new WheelMain(timePicker1);
		wheelMain.initDateTimePicker(getApplicationContext());

		TextView buttonsure = (TextView) downDialog
				.findViewById(R.id.choose_date_ok_id);
		buttonsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's time text is stored as shown and later sent unchanged by
				// updateUserInfo.
				doctorBirthday.setText(wheelMain.getTime());
				downDialog.dismiss();
			}
		});

	}

	/**
	 * The camera writes to "camera.jpg" in FileCache, the same name getPicFromCamera reads back;
	 * the gallery returns a content Uri.
	 */
	private void showSelectPic() {

		String[] str = {
				getResources()
						.getString(R.string.personal_center_photograph),
				getResources().getString(
						R.string.personal_center_select_picture), };
		final MyDialog photoDialog = new MyDialog(this, str);
		photoDialog.show();
		photoDialog.setOnDataSelectedListener(new OnDataSelectedListener() {

			@Override
			public void onDataSelected(int position, String data) {
				if (position == 0) // 拍照
				{
					// 激活照相机
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 将照片存入临时文件夹
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(FileCache.getInstance()
									.GenerateImageFile("camera.jpg")));
					// 开启意图
					startActivityForResult(intent, CAMERA_CODE);
				} else if (position == 1)
				// 從相冊中選擇
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*"); // 设置选择的数据类型，不设置会为无效类型
					startActivityForResult(intent, GALLERY_CODE);
				}
				photoDialog.dismiss();
			}
		});
	}

	/**
	 * 圖片上傳
	 */
	private void uploadPic() {
		// The avatar is written to a file named after the account, then uploaded to fileServerUrl
		// plus "/fms/imagesUpload"; the result arrives in ImagesUploadListener.
		String userAccount = SharedPreferenceUtil.getString(
				"USER_ACCOUNT", "");
		String imageUrl = SharedPreferenceUtil.getString(
				"fileServerUrl", "")
				+ "/fms/imagesUpload";
		// 临时缓存個人頭像
		File file = FileCache.getInstance().putAvatar(userAccount + ".jpg",
				avatar);
		imagesUploadUtil.uploadFile(file.getAbsolutePath(), userAccount,
				imageUrl, null);
		mProgDialog.setMessage(getResources().getString(
				R.string.personal_center_uploading_picture));
		mProgDialog.show();

	}

	// 根据已选择的结果来做进一步的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Camera and gallery results both lead to the crop intent,
		// whose result finally sets avatar.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && CAMERA_CODE == requestCode) {
			getPicFromCamera();
		} else if (resultCode == RESULT_OK && GALLERY_CODE == requestCode) {
			getPicFromGallery(data);

		} else if (resultCode == RESULT_OK && PHOTO_RESOULT == requestCode) {
			getPicFromCrop(data);

		}
	}

	private void getPicFromCrop(Intent data) {
		// The crop intent asked for return-data, so the 100 by 100 bitmap comes back inline under
		// "data".
		Bundle extras = data.getExtras();
		if (extras != null) {
			// 将圖片解碼成Bitmap对象，缓存至内存中
			avatar = extras.getParcelable("data");
			doctorPhoto.setImageBitmap(avatar);
		}
	}

	// 从相机中获取圖片
	private void getPicFromCamera() {
		// The photo is scaled down to at most the screen size, compressed, saved under a random
		// UUID name and released before cropping.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 创建临时缓存图片
		Bitmap smallBmp = BitmapCompress.getSmallBitmap(FileCache
				.getInstance().getImageFile("camera.jpg").getAbsolutePath(),
				dm.widthPixels, dm.heightPixels);
		smallBmp = BitmapCompress.compressImage(smallBmp);
		// 保存到临时文件，便于裁剪
		File file = FileCache.getInstance().putImage(
				UUID.randomUUID().toString() + ".jpg", smallBmp);
		PhotoUtils.releaseBitmap(smallBmp);
		// 启动裁剪功能
		startPhotoCrop(Uri.fromFile(file));
	}

	// 从相册中获取圖片
	private void getPicFromGallery(Intent data) {

		// 得到图片的全路径
		Uri uri = data.getData();
		// Resolves the picked Uri to a file path through the DATA column; a null cursor leaves the
		// avatar unchanged.
		ContentResolver resolver = getContentResolver();

		// 查询选择图片
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(uri,
				proj,
				null,
				null,
				null);

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String selectFilename = cursor.getString(column_index);
			cursor.close();
			// 启动裁剪方法，传入图片路径
			startPhotoCrop(Uri.fromFile(new File(selectFilename)));
		}
	}

	/**
	 * 启动图片裁剪
	 * 
	 * @param uri
	 *            图片内容uri
	 */
	public void startPhotoCrop(Uri uri) {
		// Requests a square crop (aspect 1:1) with a 100 by 100 output.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX，aspectY 是宽高的比例，这里设置的是正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX，outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	// 网络连接完毕后
	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, PagingResult pagingResult) {
		// The parameter type hides the practice-type field, so inside this method type is the
		// request's type string.
		if (type.equals(GET_USER_BASIC_INFO)) {
			if (isSuccess) {
				SearchUserInformationResponse srsp = (SearchUserInformationResponse) GsonUtil
						.json2bean(result,
								SearchUserInformationResponse.class);
				if (srsp != null) {
					UserInformationBean obj = srsp.getObj();
					if (obj != null) {
						saveUserBasicInfo(obj);
					} else {
						// 没有用户个人信息
						MyLog.info(TAG, "1--没有用户个人信息！");
					}
				} else {
					// 没有用户个人信息
					MyLog.info(TAG, "2--没有用户个人信息！");
				}
			} else {
				// 获取用户个人信息失败
				MyLog.info(TAG, "获取用户个人信息失败！");
			}
		} else if (type.equals(GET_USER_ATTATCH_INFO)) {
			// 获取用户个人附加信息
			if (isSuccess) {
				GetUserAttatchInfoResponse srsp = (GetUserAttatchInfoResponse) GsonUtil
						.json2bean(result,
								GetUserAttatchInfoResponse.class);
				if (srsp != null) {
					UserAttatchInfo data = srsp.getData();
					if (data != null) {
						saveUserAttachInfo(data);
					} else {
						// 没有用户附加信息
						MyLog.info(TAG, "1--没有用户附加信息！");
					}
				} else {
					// 没有用户附加信息
					MyLog.info(TAG, "2--没有用户附加信息！");
				}
			} else {
				// 获取用户个人附加信息失败
				MyLog.info(TAG, "获取用户个人附加信息失败！");
			}
		} else if (type.equals(UPDATE_USER_BASIC_INFO)) {
			// 更新用户个人信息
			if (isSuccess) {
				// In mode "2" the attach info is posted next and preferences are written only
				// after it also succeeds; in other modes they are written now.
				if (isPersonal.equals("2")) {
					clientUtilsUpdateAttachInfo.httpPost(
							UPDATE_USER_ATTATCH_INFO,
							"/hrs/servlet/saveDoctorInfo",
							new UpdateUserAttatchInfo(null, null, theHospital
									.getText().toString(), title,
									otherClinicalTitles.getText().toString()));
				} else {
					saveUerAllInfo();
					// doc没有附加信息
					handler.sendEmptyMessage(SAVE_SUCCEED_CODE);
				}

			} else {
				// 更新失败
				handler.sendEmptyMessage(SAVE_FAILED_CODE);
			}
		} else if (type.equals(UPDATE_USER_ATTATCH_INFO)) {
			// 更新用户个人附加信息
			if (isSuccess) {
				saveUerAllInfo();
				handler.sendEmptyMessage(SAVE_SUCCEED_CODE);
			} else {
				// 更新失败
				handler.sendEmptyMessage(SAVE_ATTATCH_FAILED_CODE);
			}

		}

	}

	/**
	 * Exceptions and completion callbacks are not acted on here.
	 */
	@Override
	public void onPlatformException(String type, Exception exception) {

	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	// 保存全部个人信息
	public void saveUerAllInfo() {
		SharedPreferenceUtil.putString("NAME", doctorName.getText()
				.toString());
		SharedPreferenceUtil.putString("NICKNAME", doctorNickname
				.getText().toString());
		SharedPreferenceUtil.putString("GENDER", sex);
		SharedPreferenceUtil.putString("BIRTHDAY", doctorBirthday
				.getText().toString());
		SharedPreferenceUtil.putString("USER_AVATAR_URL", avatarUrl);
		SharedPreferenceUtil.putString("TITLE", title);
		if (title.equals("0")) {
			SharedPreferenceUtil.putString("TITLE_TEXT",
					otherClinicalTitles.getText().toString());
		} else {
			SharedPreferenceUtil.putString("TITLE_TEXT",
					clinicalTitles.getText().toString());
		}
		SharedPreferenceUtil.putString("HOSPITAL_NAME", theHospital
				.getText().toString());

	}

	// 保存用户基本信息
	public void saveUserBasicInfo(UserInformationBean userInfo) {
		// Stores the server's basic info with a fetch timestamp, then reloads all fields from
		// preferences.
		String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date());
		SharedPreferenceUtil.putString("NAME",
				userInfo.getUserName());
		SharedPreferenceUtil.putString("recommendCode",
				userInfo.getRecommendCode());
		SharedPreferenceUtil.putString("NICKNAME",
				userInfo.getNickName());
		SharedPreferenceUtil.putString("GENDER", userInfo.getSex());

		SharedPreferenceUtil.putString("BIRTHDAY",
				userInfo.getBirthday());
		SharedPreferenceUtil.putString("USER_AVATAR_URL",
				userInfo.getImagePath());
		SharedPreferenceUtil.putString("GET_USER_INFO_TIME",
				currentTime);
		loadDataFromPreference();
	}

	// 保存用户附加信息
	public void saveUserAttachInfo(UserAttatchInfo data) {
		// If type was empty at creation, no title wheel exists yet, so it is built now from the
		// server's type; otherwise only type is updated and an existing wheel keeps the titles it
		// was built with.
		if (type.equals("")) {
			type = data.getZyType();
			doctorTypes = new ArrayList<DoctorJobType.DoctorType>();

			if (fileCache.readObject(KEY) != null) {
				// 從本地緩存獲取醫生職業列表信息
				doctorTypes = (List<DoctorJobType.DoctorType>) fileCache
						.readObject(KEY);
				if (doctorTypes.size() > 0) {
					createClinicalDialog();
				} else {
					MyLog.info(TAG, "doctorTypes is empty");
					getDoctorJobType();
				}
			} else {
				MyLog.info(TAG, "fileCache is empty");
				getDoctorJobType();
			}
		} else {
			type = data.getZyType();
		}

		String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date());
		SharedPreferenceUtil.putString("DESCRIPTION",
				data.getDescription());
		SharedPreferenceUtil.putString("EXPERT_AREA",
				data.getExpertArea());
		SharedPreferenceUtil.putString("HOSPITAL_NAME",
				data.getHospitalName());
		SharedPreferenceUtil.putString("deptName",
				data.getDeptName());
		SharedPreferenceUtil
				.putString("ZY_TYPE", data.getZyType());
		SharedPreferenceUtil.putString("ZY_TYPE_TEXT",
				data.getZyTypeText());
		SharedPreferenceUtil.putString("TITLE",
				data.getTitle());
		SharedPreferenceUtil.putString("TITLE_TEXT",
				data.getTitleText());
		SharedPreferenceUtil.putString("GET_USER_INFO_TIME",
				currentTime);
		loadDataFromPreference();
	}

	/**
	 * 獲取醫生執業類型
	 */
	public void getDoctorJobType() {
		// Posted with a null type, so its result comes through the listener set just below rather
		// than through the onPlatformExecuted branches.
		clientUtilsGetDoctorJobType.httpPost(null,
				"/hrs/servlet/searchZyTypeObjecList", new DoctorJobType());
		clientUtilsGetDoctorJobType
				.setOnResultListener(new PostResultListener() {

					@Override
					public void onResult(boolean isSuccess, String json,
							PagingResult pagingResult) {
						if (isSuccess) {
							DoctorTypesResponse rsponse = (DoctorTypesResponse) GsonUtil
									.json2bean(json,
											DoctorTypesResponse.class);
							// Only a non-empty list is cached under KEY and used; failure or an
							// empty list leaves no wheel, so the title row shows the empty toast.
							if (rsponse != null && rsponse.getList().size() > 0) {
								doctorTypes = rsponse.getList();
								fileCache.saveObject(
										(Serializable) doctorTypes, KEY);
								createClinicalDialog();
							}
						}

					}
				});
	}

	// 文件上传的接口
	public class ImagesUploadListener implements OnUploadProcessListener {
		@Override
		public void onUploadDone(String fileKey, int responseCode, String message) {
			if (responseCode == 1) {
				ImagesUploadResult result = (ImagesUploadResult) GsonUtil
						.json2bean(message, ImagesUploadResult.class);
				if ((result.getList() != null) && (result.getList().size() > 0)) {
					avatarUrl = result.getList().get(0).getO_path();
					handler.sendEmptyMessage(UPLOAD_SUCCESS_CODE);// 圖片上傳成功
				} else {
					handler.sendEmptyMessage(UPLOAD_FAILED_CODE);// 圖片上傳失敗
				}
			} else {
				handler.sendEmptyMessage(UPLOAD_FAILED_CODE);// 圖片上傳失敗
			}
		}

		/**
		 * Progress and start events are not shown.
		 */
		@Override
		public void onUploadProcess(String fileKey, int uploadSize) {

		}

		@Override
		public void initUpload(String fileKey, int fileSize) {

		}
	}
}
