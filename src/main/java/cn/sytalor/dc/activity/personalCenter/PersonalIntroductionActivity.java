/*
 * Shows the signed-in doctor's name, title, hospital and an editable introduction, and saves the
 * edited introduction to the server. On creation the views are filled at once from preferences,
 * then the doctor's details are requested from the server. When that reply arrives the details are
 * written to preferences and the views are refilled from them, so the screen only ever reads
 * preferences. Tapping the title bar's right text sends the introduction; on success the new text
 * is stored as DESCRIPTION and the screen closes. Both requests report to onPlatformExecuted,
 * which tells them apart by the type string given to httpPost.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.GetfetchDoctorInfo;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.UpdateUserAttatchInfo;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * 编辑个人简介
 *
 */
public class PersonalIntroductionActivity extends BaseActivity implements
        PlatformExecuteListener {

    /**
     * Set in createTitleBar; initTitleBar dereferences it, so createTitleBar must have run before
     * onCreate reaches that call.
     */
    private OneTextTitleBar titleBar;

    @InjectView(R.id.doctor_photo)
    ImageView doctorPhoto;

    @InjectView(R.id.doctor_name)
    TextView doctorName;

    @InjectView(R.id.doctor_title)
    TextView doctorTitle;
    @InjectView(R.id.doctor_hospital)
    TextView doctorHospital;

    @InjectView(R.id.doctor_introduction)
    EditText doctorIntroduction;

    /**
     * Type tag passed to httpPost for the fetch; onPlatformExecuted compares against it, so it
     * must differ from the update tag.
     */
    private static final String GET_USER_ATTATCH_INFO = "GetUserAttatchInfo";
    private static final String UPDATE_USER_ATTATCH_INFO = "UpdateUserAttatchInfo"; // 请求更新用户附加信息

    private static final String TAG = "PersonalIntroductionActivity";

    /**
     * One client per request type, each reporting back to this activity as its listener.
     */
    private AsyncHttpClientUtils clientUtilsGetAttachInfo;
    private AsyncHttpClientUtils clientUtilsUpdateAttachInfo;// 请求更新用户附加信息

    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_introduction);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(
                R.string.personal_center_introduction));

        initTitleBar();
        loadAavatar();
        // The clients must exist before loadDataFromNetwork below, which posts through
        // clientUtilsGetAttachInfo.
        clientUtilsGetAttachInfo = new AsyncHttpClientUtils(this, this, false,
                null);
        clientUtilsUpdateAttachInfo = new AsyncHttpClientUtils(this, this,
                true, null);
        // Preferences are read first so the views show cached values while the server request is
        // still pending.
        loadDataFromPreference();
        loadDataFromNetwork();
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    public void initTitleBar() {
        titleBar.setText(R.string.personal_center_save);
    }

    /**
     * The round avatar is set only when a stored URL is non-empty; otherwise the view keeps
     * whatever image the layout gives it.
     */
    private void loadAavatar() {
        String avatarUrl = SharedPreferenceUtil.getString(
                "USER_AVATAR_URL", "");
        if(!TextUtils.isEmpty(avatarUrl)){
            PhotoUtils.showImageRound(doctorPhoto, avatarUrl);
        }
        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // The title bar's right text, labelled as save by initTitleBar; the introduction is sent
        // untrimmed, exactly as typed.
        case R.id.view_right_layout_text:
            updateUserInfo(doctorIntroduction.getText().toString());
            break;

        default:
            break;
        }
    }

    /**
     * 从SharedPreference取得用户信息
     */
    public void loadDataFromPreference() {

        // Missing keys fall back to "", so a first run shows empty fields rather than failing.
        doctorName.setText(SharedPreferenceUtil.getString(
                "NAME", ""));
        doctorTitle.setText(SharedPreferenceUtil.getString(
                "TITLE_TEXT", ""));
        doctorHospital.setText(SharedPreferenceUtil.getString(
                "HOSPITAL_NAME", ""));

        String content = SharedPreferenceUtil.getString(
                "DESCRIPTION", "");
        // The stored description may hold HTML. Tags are removed and each &nbsp; is dropped, not
        // turned into a space: "<p>Hi&nbsp;Dr</p>" becomes "HiDr".
        content = content.replaceAll("<[^>]*>", "");
        content = content.replaceAll("&nbsp;", "");
        doctorIntroduction.setText(content.trim());
        Log.i("kkk", "简介。。。" + content);
        // Puts the cursor after the last character so the user continues typing at the end; the
        // instanceof check guards the cast.
        CharSequence text = doctorIntroduction.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 加载用户信息，从网络加载
     */
    public void loadDataFromNetwork() {
        // The reply comes back to onPlatformExecuted under GET_USER_ATTATCH_INFO.
        clientUtilsGetAttachInfo.httpPost(GET_USER_ATTATCH_INFO,
                "/hrs/servlet/fetchDoctorInfo", new GetfetchDoctorInfo());

    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(String description) {
        // Only the description is filled in; the other four request values are passed as null.
        clientUtilsUpdateAttachInfo.httpPost(UPDATE_USER_ATTATCH_INFO,
                "/hrs/servlet/saveDoctorInfo",
                new UpdateUserAttatchInfo(description, null, null, null, null));
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String json,
            AsyncHttpClientUtils.PagingResult pagingResult) {
        // Only a successful fetch with a parsed response and non-null data updates preferences and
        // views; every other case just logs, leaving the cached values on screen.
        if (type.equals(GET_USER_ATTATCH_INFO)) {// 查询用户的个人资料
            if (isSuccess) {
                GetfetchDoctorInfo.GetUserAttatchInfoResponse srsp = (GetfetchDoctorInfo.GetUserAttatchInfoResponse) GsonUtil
                        .json2bean(json, GetfetchDoctorInfo.GetUserAttatchInfoResponse.class);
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
        } else if (type.equals(UPDATE_USER_ATTATCH_INFO)) {
            // 更新成功后，设置成修改后的简介
            String showText = "";
            if (isSuccess) {
                showText = getResources().getString(
                        R.string.personal_center_update_info_success);
                ToolUtil.showShortToast(this, showText);
                // The field is read again at reply time, so text edited while the request was
                // pending is what gets stored.
                SharedPreferenceUtil.putString(
                        "DESCRIPTION",
                        doctorIntroduction.getText().toString());
                finish();
            } else {
                showText = getResources().getString(
                        R.string.personal_center_update_info_failure);
                ToolUtil.showShortToast(this, showText);
            }

        }

    }

    /**
     * Nothing is done when all requests of a type finish.
     */
    @Override
    public void onPlatformFinishAll(String type) {

    }

    /**
     * Exceptions from requests are not handled here.
     */
    @Override
    public void onPlatformException(String type, Exception e) {

    }

    /**
     * 保存用户的附加信息
     */
    public void saveUserAttachInfo(GetfetchDoctorInfo.UserAttatchInfo data) {
        // 获取用户信息的时间
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());
        // 个性签名
        SharedPreferenceUtil.putString("DESCRIPTION",
                data.getDescription());
        // 专家领域
        SharedPreferenceUtil.putString("EXPERT_AREA",
                data.getExpertArea());
        // 所在医院
        SharedPreferenceUtil.putString("HOSPITAL_NAME",
                data.getHospitalName());
        // 所在科室
        SharedPreferenceUtil.putString("deptName",
                data.getDeptName());
        // 看诊类型
        SharedPreferenceUtil.putString("ZY_TYPE", data.getZyType());
        // 看诊类型text
        SharedPreferenceUtil.putString("ZY_TYPE_TEXT",
                data.getZyTypeText());
        // 医生职称
        SharedPreferenceUtil.putString("TITLE", data.getTitle());
        // 医生职称Text
        SharedPreferenceUtil.putString("TITLE_TEXT",
                data.getTitleText());

        // 保存获取用户信息的时间
        SharedPreferenceUtil.putString("GET_USER_INFO_TIME",
                currentTime);
        // Refreshes the views from the values just written; NAME is not among them, so the name
        // shown stays as it was.
        loadDataFromPreference();

    }

}
