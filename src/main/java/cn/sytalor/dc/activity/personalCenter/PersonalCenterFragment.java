/*
 * Shows the signed-in doctor's profile header and a menu of rows that open other screens, and lets
 * the doctor log out or view a QR code. On view creation it wires the click handlers, builds the
 * logout dialog, hides three rows in visitor mode and sends two POST requests. Both replies come
 * back through onPlatformExecuted, keyed by request name, and are written to shared preferences
 * and to the header views. onResume repaints the header from those same preferences, so saved
 * values also appear on later visits. All clicks are dispatched by view id in onClick.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.GetfetchDoctorInfo;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchUserInformation;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ImageUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.widget.RoundCornerImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * 个人中心--fragment
 * 
 */
public class PersonalCenterFragment extends BaseFragment implements
		View.OnClickListener, PlatformExecuteListener {

	public static final String TAG = "PersonalCenterFragment";
	
	/**
	 * Request keys passed to httpPost; onPlatformExecuted compares its url argument against them
	 * to pick the parser, so the two values must stay distinct.
	 */
	private static final String GET_USER_BASIC_INFO = "SearchUserInformation";	//获取用户基本信息
	private static final String GET_USER_ATTATCH_INFO = "GetUserAttatchInfo";	//获取用户附加信息
	
	@InjectView(R.id.personal_data)
	RelativeLayout personalData;
	@InjectView(R.id.personal_introduction)
	RelativeLayout personalIntroduction;
	@InjectView(R.id.personal_expert)
	RelativeLayout personalExpert;
	@InjectView(R.id.personal_bank_card)
	RelativeLayout personalBankCard;
	@InjectView(R.id.personal_account_management)
	RelativeLayout personalAccountManagement;
	@InjectView(R.id.personal_income)
	RelativeLayout personalIncome;
	@InjectView(R.id.personal_message_settings)
	RelativeLayout personalMessageSettings;
	@InjectView(R.id.personal_invite_friends)
	RelativeLayout personalInviteFriends;
	@InjectView(R.id.personal_more_settings)
	RelativeLayout personalMoreSettings;
	@InjectView(R.id.personal_exit)
	TextView personalExit;
	@InjectView(R.id.personal_evaluate_management)
	RelativeLayout personalEvaluateManagement;
	@InjectView(R.id.personal_my_work_layout)
	RelativeLayout personalMyWorklayout;
	@InjectView(R.id.app_help)
	RelativeLayout appHelpLayout;
	@InjectView(R.id.qr_code)
	ImageView vQRCode;
	
	//医生基本信息
	@InjectView(R.id.doctor_name)
	TextView doctorName;
	@InjectView(R.id.doctor_photo)
	RoundCornerImageView doctorPhoto;
	@InjectView(R.id.doctor_title)
	TextView doctorTitle;
	@InjectView(R.id.doctor_hospital)
	TextView doctorHospital;
	@InjectView(R.id.doctor_id_code_id)
	TextView idCodeText;
	@InjectView(R.id.doctor_recommend_code_id)
	TextView recommendCodeText;
	
	
	/**
	 * Logout confirmation dialog, built once in createDilog and reused: personal_exit shows it,
	 * dialog_cancel dismisses it, dialog_confirm logs out.
	 */
	private Dialog dialog2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View homeLayout = inflater.inflate(
				R.layout.personal_center_fragment, container, false);
		return homeLayout;
	}
	
	// 此处完成view和数据的绑定
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The super call runs before any injected view field below is touched.
		super.onViewCreated(view, savedInstanceState);
		setListener();
		
		// createDilog also registers the QR image's click handler, so skipping it would leave
		// qr_code unresponsive too.
		createDilog();
		
		//游客模式不显示下面的功能
		String mode = SharedPreferenceUtil.getString("dcLoginMode", "");
		if (mode.equals("1")) {	//游客模式
			personalBankCard.setVisibility(View.GONE);
			personalIncome.setVisibility(View.GONE);
			personalEvaluateManagement.setVisibility(View.GONE);
		}
		//从网络上加载数据
		loadDataFromNetwork();
	}

	/**
	 * 从网络加载数据
	 */
	public void loadDataFromNetwork () {
		// Each request gets its own client with this fragment as listener, and the second does not
		// wait on the first reply, so the handler cannot assume which reply arrives first.
		AsyncHttpClientUtils clientUtilsGetBasicInfo = new AsyncHttpClientUtils(getActivity(), this, false, null);
		clientUtilsGetBasicInfo.httpPost(GET_USER_BASIC_INFO, "/uums/servlet/searchUserInfoServlet", new SearchUserInformation());

		AsyncHttpClientUtils clientUtilsGetAttachInfo = new AsyncHttpClientUtils(getActivity(), this, false, null);
		clientUtilsGetAttachInfo.httpPost(GET_USER_ATTATCH_INFO, "/hrs/servlet/fetchDoctorInfo", new GetfetchDoctorInfo());
	}

	public void createDilog(){
		
		String title =  getResources().getString(R.string.personal_center_exit_confirm);
		// Inflated with a null parent because the Dialog supplies the window it is placed in.
		View view = getActivity().getLayoutInflater().inflate(R.layout.personal_center_dialog, null);
		view.findViewById(R.id.dialog_confirm).setOnClickListener(this);	//确定退出
		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);	//取消
		vQRCode.setOnClickListener(this);
		
		// Same view whose listener was set above; only its label changes here.
		TextView confirmButton = (TextView) view.findViewById(R.id.dialog_confirm);
		confirmButton.setText(R.string.dialog_exit);
		//隐藏输入框
		view.findViewById(R.id.dialog_input_edit).setVisibility(View.GONE);
		view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		
		TextView message = (TextView) view.findViewById(R.id.dialog_message); //提示的内容
		message.setText(title);
			
		//构造一个Dialog
		dialog2 = new Dialog(getActivity(), R.style.MyCalendarDialog);
		dialog2.setContentView(view);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The header is filled from preferences on every resume; missing keys show as empty text
		// until a network reply saves them.
		doctorName.setText(SharedPreferenceUtil.getString("NAME", ""));	//${医生姓名}
		idCodeText.setText(SharedPreferenceUtil.getString("USER_ACCOUNT", ""));
		doctorTitle.setText(SharedPreferenceUtil.getString("TITLE_TEXT", ""));					//${医生职称}
		doctorHospital.setText(SharedPreferenceUtil.getString("HOSPITAL_NAME", ""));			//${医院名称}
		recommendCodeText.setText(SharedPreferenceUtil.getString("recommendCode", ""));		//自己的推荐码（邀请好友过来注册使用）
		
		loadAavatar();	//加载头像
	}

	/**
	 * 加载头像（用户头像信息）
	 */
	private void loadAavatar () {
		String imagePath = SharedPreferenceUtil.getString("USER_AVATAR_URL", "");	//${用户头像地址}
		// An empty or missing URL skips loading and leaves whatever the view already shows.
		if (!TextUtils.isEmpty(imagePath)) {
			//显示头像
			doctorPhoto.setTag(R.string.app_health_records, imagePath);
			PhotoUtils.showImage(doctorPhoto, imagePath);
		}
	}
	
    /**
	 * 设置监听器
	 */
    public void setListener(){
    	// Menu rows and the exit text share one handler; the QR image and dialog buttons are
    	// registered in createDilog instead.
    	personalData.setOnClickListener(this);
    	personalIntroduction.setOnClickListener(this);
    	personalExpert.setOnClickListener(this);
    	personalIncome.setOnClickListener(this);
    	personalBankCard.setOnClickListener(this);
    	personalAccountManagement.setOnClickListener(this);
    	personalEvaluateManagement.setOnClickListener(this);
    	personalMessageSettings.setOnClickListener(this);
    	personalInviteFriends.setOnClickListener(this);
    	personalMoreSettings.setOnClickListener(this);
    	personalMyWorklayout.setOnClickListener(this);
    	personalExit.setOnClickListener(this);
    	appHelpLayout.setOnClickListener(this);
    }

	/**
	 * Both callbacks are empty, so an exception leaves the header with whatever preferences
	 * already hold.
	 */
	@Override
	public void onPlatformFinishAll(String url) {}

	@Override
	public void onPlatformException(String url, Exception e) {}

	@Override
	public void onPlatformExecuted(boolean success, String url, String json,
			AsyncHttpClientUtils.PagingResult mPagingResult) {
		// url carries the request key, not the servlet path. Each level of the chain (success
		// flag, parsed response, payload) only logs when it fails, leaving stored values
		// untouched.
		if(url.equals(GET_USER_BASIC_INFO)){
			if (success) {
				SearchUserInformation.SearchUserInformationResponse srsp = (SearchUserInformation.SearchUserInformationResponse) GsonUtil.json2bean(json, SearchUserInformation.SearchUserInformationResponse.class);
				if (srsp != null) {
					SearchUserInformation.UserInformationBean obj = srsp.getObj();
					if (obj != null) {
						saveUserBasicInfo(obj);
					} else {
						MyLog.info(TAG, "1--没有用户个人信息！");
					}
				} else {
					MyLog.info(TAG, "2--没有用户个人信息！");
				}
			} else {
				MyLog.info(TAG, "获取用户个人信息失败！");
			}
		} else if (url.equals(GET_USER_ATTATCH_INFO)) {
			if (success) {
				// Same chain as above, but the payload sits under getData rather than getObj.
				GetfetchDoctorInfo.GetUserAttatchInfoResponse srsp = (GetfetchDoctorInfo.GetUserAttatchInfoResponse) GsonUtil.json2bean(json, GetfetchDoctorInfo.GetUserAttatchInfoResponse.class);
				if (srsp != null) {
					GetfetchDoctorInfo.UserAttatchInfo data = srsp.getData();
					if (data != null) {
						saveUserAttachInfo(data);
					} else {
						MyLog.info(TAG, "1--没有用户附加信息！");
					}
				} else {
					MyLog.info(TAG, "2--没有用户附加信息！");
				}
			} else {
				MyLog.info(TAG, "获取用户个人附加信息失败！");
			}
		}
	}
	
	/**
	 * 保存用户基本信息
	 * @param userInfo
	 */
	public void saveUserBasicInfo (SearchUserInformation.UserInformationBean userInfo) {
		// Formatted with the device's default locale and time zone as a 19-character "yyyy-MM-dd
		// HH:mm:ss" string.
		String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		
		// The views are set directly as well, since onResume has already run when a reply arrives.
		SharedPreferenceUtil.putString("NAME", userInfo.getUserName());	//真实姓名
		doctorName.setText(userInfo.getUserName());
		SharedPreferenceUtil.putString("recommendCode", userInfo.getRecommendCode());	//自己的推荐码（邀请好友过来注册使用）
		recommendCodeText.setText(userInfo.getRecommendCode());
		SharedPreferenceUtil.putString("NICKNAME", userInfo.getNickName());	//昵称
		SharedPreferenceUtil.putString("GENDER", userInfo.getSex());			//性别
		SharedPreferenceUtil.putString("BIRTHDAY", userInfo.getBirthday());	//用户生日
		// The new avatar URL is saved but not loaded here; loadAavatar picks it up on the next
		// onResume.
		SharedPreferenceUtil.putString("USER_AVATAR_URL", userInfo.getImagePath());	//用户头像地址
		SharedPreferenceUtil.putString("GET_USER_INFO_TIME", currentTime);
	}
	
	/**
	 * 保存用户附加信息
	 * @param data
	 */
	public void saveUserAttachInfo (GetfetchDoctorInfo.UserAttatchInfo data) {
		String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		
		//医生简介
		String desc = data.getDescription();
		// A null or empty description is stored as "", so both cases read back the same.
		if (!TextUtils.isEmpty(desc)) {
			SharedPreferenceUtil.putString("DESCRIPTION", desc);
		} else {
			SharedPreferenceUtil.putString("DESCRIPTION", "");
		}
		
		SharedPreferenceUtil.putString("EXPERT_AREA", data.getExpertArea());	//擅长领域
		SharedPreferenceUtil.putString("HOSPITAL_NAME", data.getHospitalName());	//所在医院名称
		SharedPreferenceUtil.putString("deptName", data.getDeptName());	//所在科室名称
		doctorHospital.setText(data.getHospitalName());
		SharedPreferenceUtil.putString("ZY_TYPE", data.getZyType());	//所属中医
		SharedPreferenceUtil.putString("ZY_TYPE_TEXT", data.getZyTypeText());	//所属中医Text
		SharedPreferenceUtil.putString("TITLE", data.getTitle());	//职称等级
		SharedPreferenceUtil.putString("TITLE_TEXT", data.getTitleText());	//职称Text
		doctorTitle.setText(data.getTitleText());
		
		// Shared with saveUserBasicInfo; it ends up holding the time of whichever reply is
		// processed last.
		SharedPreferenceUtil.putString("GET_USER_INFO_TIME", currentTime);
	}
    
    @Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.dialog_cancel: {	//取消退出提示框
			dialog2.dismiss();
			break;
		}
		case R.id.dialog_confirm: {	//确定退出登录，退到登录页面
			// Logout runs before the login screen starts; finishing the hosting activity keeps
			// Back from returning to this screen.
			DoctorClientApplication.getInstance().logout();
			// 跳到登录界面
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);
			getActivity().finish();
			break;
		}
		case R.id.personal_data: {
			intent.setClass(getActivity(), PersonalInformationActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.personal_introduction: {
			intent.setClass(getActivity(), PersonalIntroductionActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.personal_expert: {
			intent.setClass(getActivity(), PersonalExpertActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.personal_bank_card: {
			intent.setClass(getActivity(), BankCardActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.personal_account_management: {
			intent.setClass(getActivity(), AccountManagementActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.personal_income: {
			intent.setClass(getActivity(), PersonalIncomeActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.personal_evaluate_management: {
			intent.setClass(getActivity(), EvaluationManagementActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.personal_my_work_layout: {
			startActivity(MyOrderWorkActivity.class);
			break;
		}
		case R.id.personal_invite_friends: {
			startActivity(MyCodeActivity.class);
			break;
		}
		case R.id.qr_code: {
			String name = SharedPreferenceUtil.getString("NAME", "");
			String userAccount = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
			String mobile = SharedPreferenceUtil.getString("MOBILE", "");
			// Missing preferences become empty segments; with account "a1", name "N" and mobile
			// "m" the text is "sytalor:u:a1/n:N/p:m".
			String codeStr = "sytalor:"+"u:"+userAccount+"/n:"+name+"/p:"+mobile;
			
			// Sized at 80% of screen width in both directions, e.g. a 1080 px wide screen gives
			// 864 × 864; the QR bitmap is rendered at that same pixel size.
			Dialog dialog = new Dialog(getActivity());
			DisplayMetrics dmm = new DisplayMetrics();
			dmm = getActivity().getResources().getDisplayMetrics();
	        WindowManager.LayoutParams paramss = dialog.getWindow().getAttributes();
	        paramss.width = (int) (dmm.widthPixels * 0.8);
	        paramss.height = (int) (dmm.widthPixels * 0.8);

	        Bitmap bitmap = ImageUtil.createQRImage(codeStr, paramss.width, paramss.height);
	        ImageView imageView = new ImageView(getActivity());
			// If no bitmap is produced, the dialog still opens with an empty image view.
			if(bitmap != null){
				imageView.setImageBitmap(bitmap);
			}
			// Must come before setContentView, which Android requires when a window feature is
			// requested.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   
			dialog.setContentView(imageView);
			dialog.show();
			break;
		}
		case R.id.personal_message_settings: {
			intent.setClass(getActivity(), MessageSettingsActivity.class);
			startActivity(intent);
			break;
		}
		
		case R.id.app_help: {
			startActivity(new Intent(getActivity(), HelpListActivity.class));
			break;
		}
		
		case R.id.personal_more_settings: {
			intent.setClass(getActivity(), MoreSettingsActivity.class);
			startActivity(intent);
			break;
		}
		// Shows the dialog prepared in createDilog rather than building a new one per click.
		case R.id.personal_exit: {			
			//确认退出
			DisplayMetrics dm = new DisplayMetrics();
			dm = getActivity().getResources().getDisplayMetrics();
	        // Width is set to 80% of screen width on every open, e.g. 720 px gives 576; the height
	        // is left to the layout.
	        WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
	        params.width = (int) (dm.widthPixels * 0.8);
	        dialog2.getWindow().setAttributes(params);
			dialog2.show();
			break;
		}
		// Any other id, including those of views hidden in visitor mode, falls through without
		// action.
		default:
			break;
		}
	}
	
}
