/*
 * Singleton that sends doctor-account requests through AsyncHttpClientUtils, registering itself as
 * the PlatformExecuteListener, and handles their replies. Each request carries a type tag that
 * comes back to onPlatformExecuted and picks the parser; replies are written to
 * SharedPreferenceUtil or to the team table behind TeamManagerProvider, or they decide the next
 * screen. The request methods store their Activity in mActivity, and every reply handler, plus
 * refreshTockenCode, works through whichever activity was stored last. The job-type list is read
 * from FileCache under KEY and fetched from the server only when the cache is empty.
 */
package cn.sytalor.dc.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.login.DoctorAuthenticationActivity;
import cn.sytalor.dc.activity.login.DoctorAuthenticationFailActivity;
import cn.sytalor.dc.activity.login.DoctorAuthenticationUnderwayActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.platform.DoctorJobType;
import cn.sytalor.dc.platform.GetDoctorGroupList;
import cn.sytalor.dc.platform.GetfetchDoctorInfo;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchUserInformation;
import cn.sytalor.dc.platform.SetLoginModeByDoctor;
import cn.sytalor.dc.platform.UserLogin;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 更新系统配置参数
 */
public final class MyAllConfigsDataAndDoctorAuthInfo implements PlatformExecuteListener {
	/**
	 * Tag for the team-list request; onPlatformExecuted matches it with the same literal string.
	 */
	private static final String GET_DOCTOR_GROUP_LIST = "getDoctorGroupList";
	private static final String TAG = MyAllConfigsDataAndDoctorAuthInfo.class.getSimpleName();
	/**
	 * Only read in onPlatformException, where a failure carrying this tag returns the user to the
	 * login screen.
	 */
	private final String MANAGER_DOCTOR_LOGIN = "UserLogin";
	/**
	 * Tags passed as the type argument of httpPost; the reply is routed by comparing against them.
	 */
	private static final String SEARCH_USERINFOR_MATION = "SearchUserInformation";
	private static final String Get_USER_ATTATCH_INFO = "GetUserAttatchInfo";
	private static final String SET_LOGINMODE_BYDOCTOR = "SetLoginModeByDoctor";
	/**
	 * Activity from the most recent request method or saveDoctorAuthInfo call; replies start
	 * screens, finish, read resources and flags, and reach the content resolver through it.
	 */
	private Activity mActivity;
	private FileCache fileCache;
    public static final String KEY = "DoctorJobType";
    /**
     * List handed back by the latest getDoctorJobType call; replaced on each call.
     */
    private List<DoctorJobType.DoctorType> rspList = null;

	private MyAllConfigsDataAndDoctorAuthInfo() {
        fileCache = FileCache.getInstance();
	}
	
	/**
	 * Created eagerly when the class loads; getInstance returns this field.
	 */
	public static MyAllConfigsDataAndDoctorAuthInfo instance = new MyAllConfigsDataAndDoctorAuthInfo();
	
	public static MyAllConfigsDataAndDoctorAuthInfo getInstance() {
		return instance;
	}

    /**
     * Returns at once: on a cache hit the cached list, otherwise an empty list that the reply
     * callback fills later on success, so callers see it grow after the request finishes. A failed
     * or unparsable reply leaves it empty and caches nothing, so the next call asks the server
     * again.
     */
    public List<DoctorJobType.DoctorType> getDoctorJobType(Activity context) {
        rspList = new ArrayList<>();
        if (fileCache.readObject(KEY) != null) {
            rspList = (List<DoctorJobType.DoctorType>) fileCache.readObject(KEY);
        } else {
            // An effectively final alias is needed for the anonymous callback, and it keeps
            // filling the list returned by this call even if a later call replaces rspList.
            final List<DoctorJobType.DoctorType> resultList = rspList;
            AsyncHttpClientUtils http = new AsyncHttpClientUtils(context,
                    null, false, null);
            http.httpPost(null, "/hrs/servlet/searchZyTypeObjecList", new DoctorJobType());
            http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
                @Override
                public void onResult(boolean isSuccess, String json,
                                     AsyncHttpClientUtils.PagingResult pagingResult) {
                    if (isSuccess) {
                        DoctorJobType.DoctorTypesResponse rsponse = (DoctorJobType.DoctorTypesResponse) GsonUtil.json2bean(json, DoctorJobType.DoctorTypesResponse.class);
                        if (rsponse == null) {
                            return;
                        }
                        List<DoctorJobType.DoctorType> listData = rsponse.getList();
                        // Saved under KEY so subsequent calls take the cache branch and skip the
                        // request.
                        fileCache.saveObject((Serializable) listData, KEY);
                        if (listData != null) {
                            resultList.addAll(listData);
                        }
                    }
                }
            });
        }
        return rspList;
    }
	/**
	 * Logs in again with the stored ACCOUNT and PASSWORD and does nothing when either is empty. On
	 * success it saves the new token and account data, then requests attach info, personal info
	 * and the team list, and runs the application's config and job-type setup.
	 */
	public void refreshTockenCode(Context context) {
		final String account = SharedPreferenceUtil.getString(
				"ACCOUNT", "");
		final String password = SharedPreferenceUtil.getString(
				"PASSWORD", "");
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			AsyncHttpClientUtils http = new AsyncHttpClientUtils(context,
					MyAllConfigsDataAndDoctorAuthInfo.this, false, null);
			http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
				@Override
				public void onResult(boolean isSuccess, String json,
						AsyncHttpClientUtils.PagingResult pagingResult) {
					if (isSuccess) {
						UserLogin.UserLoginResponse rsp = (UserLogin.UserLoginResponse) GsonUtil
								.json2bean(
										json,
										UserLogin.UserLoginResponse.class);
						SharedPreferenceUtil.putString(
								"TOKEN", rsp.getToken());
						SharedPreferenceUtil.putString(
								"ACCOUNT", account);
						SharedPreferenceUtil.putString(
								"PASSWORD", password);
						SharedPreferenceUtil.putString(
								"USER_ACCOUNT",
								rsp.getUserAccount());
						SharedPreferenceUtil.putBoolean(
								"IS_REGISTER", true);
						// The context parameter is not an Activity, so the follow-ups use
						// mActivity, the activity stored by the last request method or
						// saveDoctorAuthInfo call; until one of them has run it is null.
						MyAllConfigsDataAndDoctorAuthInfo.getInstance()
								.getDoctorAttatchInfo(mActivity);
						MyAllConfigsDataAndDoctorAuthInfo.getInstance()
								.getDoctorInfo(mActivity);
                        MyAllConfigsDataAndDoctorAuthInfo.getInstance()
                                .getDoctorGroupList(mActivity);
						DoctorClientApplication.getInstance().initConfigsData(
								mActivity);
						DoctorClientApplication.getInstance()
								.initDoctorJobType(mActivity);
					}
				}
			});
			// 在后台线程上回调可能直接在请求线程里发生，所以先设好监听再发请求
			http.httpPost(null, "/uums/servlet/userLoginServlet",
					new UserLogin(account,
							password));
		}
	}

	/**
	 * 获取个人信息
	 */
	public void getDoctorInfo(Activity context) {
		// The reply, tagged SEARCH_USERINFOR_MATION, is stored by bundleUserInfoData, which also
		// reads build flags through the activity kept here.
		mActivity = context;
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context,
				this, false, null);
		clientUtils.httpPost(SEARCH_USERINFOR_MATION,
				"/uums/servlet/searchUserInfoServlet",
				new SearchUserInformation());
	}


    /**
     * 获取医生团队列表
     */
    public void getDoctorGroupList(Activity context) {
        // The reply, tagged GET_DOCTOR_GROUP_LIST, replaces the local team table and triggers a
        // refresh broadcast from this activity.
        mActivity = context;
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context,
                this, false, null);
        clientUtils.httpPost(GET_DOCTOR_GROUP_LIST,
                "/hrs/servlet/getDoctorGroupList",
                new GetDoctorGroupList());
    }

	/**
	 * 获取用户附加信息
	 */
	public void getDoctorAttatchInfo(Activity context) {
		// The reply, tagged Get_USER_ATTATCH_INFO, is stored by saveUserAttachInfo.
		mActivity = context;
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context,
				this, false, null);
		clientUtils.httpPost(Get_USER_ATTATCH_INFO,
				"/hrs/servlet/fetchDoctorInfo", new GetfetchDoctorInfo());
	}

	/**
	 * 设置医生登录方式
	 */
	public void checkIsLoginMode(Activity context,String mode) {
		// The reply's code decides whether this activity is replaced by the main screen, an
		// authentication screen or the login screen.
		mActivity = context;
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context, this, false, null);
		clientUtils.httpPost(SET_LOGINMODE_BYDOCTOR, "/hrs/servlet/setLoginModeByDoctor", new SetLoginModeByDoctor(mode));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		// Failed requests are ignored here; only successful replies are parsed, dispatched by the
		// tag given to httpPost.
		if (isSuccess) {
			// 设置登录模式
			if (SET_LOGINMODE_BYDOCTOR.equals(type)) {
                SetLoginModeByDoctor.SetLoginModeByDoctorResponse rsp = (SetLoginModeByDoctor.SetLoginModeByDoctorResponse) GsonUtil.json2bean(result,
						SetLoginModeByDoctor.SetLoginModeByDoctorResponse.class);
				final String codeResult = rsp.getCode();
				// Result code and mode are stored before branching, so they are saved whatever the
				// code is.
				SharedPreferenceUtil.putString("loginModeResultCode", codeResult);
                final String loginMode = rsp.getMode();
                SharedPreferenceUtil.putString("dcLoginMode", loginMode);
                //登录模式判断
                if ("0".equals(codeResult)) {
                    // Code "0": doctor id and code are saved, config data is initialised, and
                    // MainActivity replaces the current screen.
                    String doctorId = rsp.getDoctorId();
                    String doctorCode = rsp.getDoctorCode();
                    SharedPreferenceUtil.putString("doctorId", doctorId);
                    SharedPreferenceUtil.putString("doctorCode", doctorCode);
                    DoctorClientApplication.getInstance().initConfigsData(mActivity);
                    //进入首页
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                } else if ("1".equals(codeResult)) {// 未加入团队
                    // Code "1" means no team has been joined; the user is told so and sent back to
                    // login.
                    ToolUtil.showLongToast(mActivity, "您还未加入任何团队，请加入团队后再登录。");
                    MyLog.info(TAG, "您还未加入任何团队，请加入团队后再登录。");
                    Intent intent = new Intent(mActivity,LoginActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                } else if ("2".equals(codeResult)) {
                    //获取认证状态
                    final String oauthStatus = rsp.getOauthStatus();
                    // Code "2": the authentication status and rejection reason are saved, and
                    // saveDoctorAuthInfo picks the screen from the status.
                    final String failReason = rsp.getNoCheckReason();
                    SharedPreferenceUtil.putString("statusStr", oauthStatus);
                    SharedPreferenceUtil.putString("failReason", failReason);
                    saveDoctorAuthInfo(oauthStatus, failReason, mActivity, loginMode);
                } else {
                    // Any other code, including a missing one, falls back to the login screen.
                    MyLog.info(TAG, "设置登录模式失败！");
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
			} else if (SEARCH_USERINFOR_MATION.equals(type)) {
				SearchUserInformation.SearchUserInformationResponse srsp = (SearchUserInformation.SearchUserInformationResponse) GsonUtil
						.json2bean(
								result,
								SearchUserInformation.SearchUserInformationResponse.class);
				// A missing response or missing user object only logs, leaving earlier stored
				// values as they were.
				if (srsp != null) {
					SearchUserInformation.UserInformationBean obj = srsp
							.getObj();
					if (obj != null) {
						bundleUserInfoData(obj);
					} else {
						MyLog.info(TAG, "1--没有用户个人信息！");
					}
				} else {
					MyLog.info(TAG, "2--没有用户个人信息！");
				}
			} else if (Get_USER_ATTATCH_INFO.equals(type)) {
				GetfetchDoctorInfo.GetUserAttatchInfoResponse srsp = (GetfetchDoctorInfo.GetUserAttatchInfoResponse) GsonUtil
						.json2bean(
								result,
								GetfetchDoctorInfo.GetUserAttatchInfoResponse.class);
				// Same handling for attach info: nothing is overwritten when data is absent.
				if (srsp != null) {
					GetfetchDoctorInfo.UserAttatchInfo data = srsp
							.getData();
					if (data != null) {
						saveUserAttachInfo(data);
					} else {
						MyLog.info(TAG, "1--没有用户附加信息！");
					}
				} else {
					MyLog.info(TAG, "2--没有用户附加信息！");
				}
			} else if ("getDoctorGroupList".equals(type)) {
                GetDoctorGroupList.GetDoctorGroupListResponse rsp = (GetDoctorGroupList.GetDoctorGroupListResponse) GsonUtil.json2bean(result, GetDoctorGroupList.GetDoctorGroupListResponse.class);
                List<GetDoctorGroupList.DoctorGroupListBean> dcList = rsp.getList();
                if(dcList != null){
                    MyLog.info(TAG, "获取医生团队列表数据！");
                    // Full replacement: every row is deleted, then one row is inserted per bean,
                    // so an empty list leaves the table empty while a null list leaves it
                    // untouched.
                    mActivity.getContentResolver().delete(TeamManagerProvider.CONTENT_URI, null, null);
                    for (int i = 0; i < dcList.size(); i++) {
                        GetDoctorGroupList.DoctorGroupListBean bean = dcList.get(i);
                        ContentValues values = new ContentValues();
                        // Account and name are trimmed before insert; the other columns are stored
                        // as received.
                        values.put("dcAccount", bean.getAccount().trim());
                        values.put("dcAvaterPath", bean.getPicUrl());
                        values.put("dcName", bean.getName().trim());
                        values.put("dcPhone", bean.getPhone());
                        values.put("dcSex", bean.getGender());
                        values.put("dcCode", bean.getCode());
                        mActivity.getContentResolver().insert(TeamManagerProvider.CONTENT_URI, values);
                    }
                    // 发送广播 刷新列表
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.teamRefresh");
                    mActivity.sendBroadcast(intent);
                    MyLog.info(TAG, "医生团队列表数据插入数据库成功！");
                }else {
                    MyLog.info(TAG, "获取医生团队列表失败！");
                }
            }
		}
	}

	/*
	 * 根据认证状态跳转页面 0-待认证 1-成功（医生） 2--驳回 3-未认证
	 */
	public void saveDoctorAuthInfo(String statusStr, String failReason,
			Activity activity, String loginMode) {
		// Every branch starts the next screen, applies the right-to-left slide and finishes the
		// activity passed in, which also becomes mActivity. A null or unknown status lands on the
		// login screen.
		mActivity = activity;
		if ("0".equals(statusStr)) {// 待认证
			Intent intent = new Intent(mActivity,
					DoctorAuthenticationUnderwayActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(
					R.anim.in_from_right,
					R.anim.out_to_left);
			mActivity.finish();
		} else if ("1".equals(statusStr)) {// 认证成功
			// loginMode is saved again only for status "1"; the other branches leave the stored
			// mode alone.
			SharedPreferenceUtil.putString("dcLoginMode", loginMode);
			// 进入新页面
			Intent intent = new Intent(mActivity, MainActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			mActivity.finish();
		} else if ("2".equals(statusStr)) {
			String status = failReason;
			// An empty or null reason is replaced with the doctor_authentication_fail_title string
			// before it goes to the failure screen as doctorAuthenticationReason.
			if (TextUtils.isEmpty(status)) {
				status = mActivity.getResources().getString(
						R.string.doctor_authentication_fail_title);
			}
			Intent intent = new Intent(mActivity,
					DoctorAuthenticationFailActivity.class);
			intent.putExtra("doctorAuthenticationReason", status);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			mActivity.finish();
		} else if ("3".equals(statusStr)) {// 还没认证，跳转到认证页面
			Intent intent = new Intent(mActivity, DoctorAuthenticationActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			mActivity.finish();
		} else {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			mActivity.finish();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void bundleUserInfoData(SearchUserInformation.UserInformationBean obj) {
		// The fetch time is formatted as yyyy-MM-dd HH:mm:ss in the default time zone and stored
		// as GET_USER_INFO_TIME, which saveUserAttachInfo also overwrites, so it holds whichever
		// reply was handled last.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = formatter.format(new Date());
		SharedPreferenceUtil.putString("USER_ID",
				obj.getUserId());
		SharedPreferenceUtil.putString("NAME",
				obj.getUserName());
		SharedPreferenceUtil.putString("recommendCode",
				obj.getRecommendCode());
		SharedPreferenceUtil.putString("NICKNAME",
				obj.getNickName());
		SharedPreferenceUtil.putString("MOBILE",
				obj.getMobile());
		SharedPreferenceUtil.putString("GENDER",
				obj.getSex());
		SharedPreferenceUtil.putString("BIRTHDAY",
				obj.getBirthday());
		SharedPreferenceUtil.putString("SFZH",
				obj.getSfzh());
		SharedPreferenceUtil.putString("USER_AVATAR_URL",
				obj.getImagePath());
		SharedPreferenceUtil.putString("GET_USER_INFO_TIME", currentTime);
		// Tests the app's FLAG_DEBUGGABLE bit, read through mActivity; Crashlytics gets the user's
		// mobile and name only in non-debuggable builds.
		boolean isDebug = (0 != (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (!isDebug) {
			Crashlytics.setUserIdentifier(obj.getMobile());
			Crashlytics.setUserName(obj.getUserName());
		}
	}

	/**
	 * Copies the attach-info fields into preferences and stamps GET_USER_INFO_TIME with the
	 * current time.
	 */
	public void saveUserAttachInfo(
			GetfetchDoctorInfo.UserAttatchInfo data) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = formatter.format(new Date());
		SharedPreferenceUtil.putString(
				"DESCRIPTION", data.getDescription());
		SharedPreferenceUtil.putString(
				"EXPERT_AREA", data.getExpertArea());
		SharedPreferenceUtil.putString(
				"HOSPITAL_NAME", data.getHospitalName());
        SharedPreferenceUtil.putString("deptName",
                data.getDeptName());
        SharedPreferenceUtil.putString("ZY_TYPE",
                data.getZyType());
        SharedPreferenceUtil.putString("ZY_TYPE_TEXT",
                data.getZyTypeText());
        SharedPreferenceUtil.putString("TITLE",
                data.getTitle());
        SharedPreferenceUtil.putString("TITLE_TEXT",
                data.getTitleText());
		SharedPreferenceUtil
        .putString("GET_USER_INFO_TIME", currentTime);
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception exception) {
		// Only failures tagged MANAGER_DOCTOR_LOGIN navigate; other request failures are ignored
		// here.
		if (MANAGER_DOCTOR_LOGIN.equals(type)) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
			mActivity.finish();
			mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
}
