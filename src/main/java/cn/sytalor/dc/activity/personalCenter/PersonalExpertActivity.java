/*
 * Shows the doctor's name, title, hospital, avatar and editable expertise text from shared
 * preferences, and lists the diseases from the illness request with a tick image on each row.
 * onCreate fills the views from preferences, then posts a doctor-info request and an illness
 * request. Every reply comes back through onPlatformExecuted, which routes on the type string that
 * was given to httpPost. A doctor-info reply is written to preferences and then read back into the
 * views. Saving posts the expertise text; on success the text is stored under EXPERT_AREA and the
 * activity closes.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.FreeAskDiseaseMessage;
import cn.sytalor.dc.platform.GetIllnessForDoc;
import cn.sytalor.dc.platform.GetfetchDoctorInfo;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.UpdateUserAttatchInfo;
import cn.sytalor.dc.platform.bean.DiseaseBean;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.RoundCornerImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 专家信息设置界面。
 */
public class PersonalExpertActivity extends BaseActivity implements
		PlatformExecuteListener {

	private static final String TAG = "PersonalExpertActivity";

	/**
	 * Request type keys: onPlatformExecuted routes replies by equals on these strings, so each key
	 * must be distinct.
	 */
	private static final String GET_USER_ATTATCH_INFO = "GetUserAttatchInfo";

	private static final String UPDATE_USER_ATTATCH_INFO = "UpdateUserAttatchInfo";

	/**
	 * 获取自己专长的疾病列表
	 */
	private static final String GET_ILLNESS_FORDOC = "GetIllnessForDoc";

	/**
	 * 医生保存自己擅长的疾病接口
	 */
	private static final String SAVE_ILLNESS_FORDOC = "saveillnessForDoc";

	/**
	 * loadAavatar also stores the avatar URL on this view as a tag under the
	 * R.string.app_health_records key.
	 */
	@InjectView(R.id.doctor_photo)
	RoundCornerImageView doctorPhoto;

	@InjectView(R.id.doctor_name)
	TextView doctorName;

	@InjectView(R.id.doctor_title)
	TextView doctorTitle;

	@InjectView(R.id.doctor_hospital)
	TextView doctorHospital;

	/**
	 * Loaded from EXPERT_AREA; its current text is what save posts and what is written back after
	 * a successful save.
	 */
	@InjectView(R.id.doctor_specialty)
	EditText doctorSpecialty;

	/**
	 * Assigned at the end of onCreate; showDiseaseData inflates its rows with it.
	 */
	private LayoutInflater mInflater;

	private OneTextTitleBar titleBar;

	private AsyncHttpClientUtils clientUtilsGetAttachInfo;

	private AsyncHttpClientUtils clientUtilsUpdateAttachInfo;

	// 展示自己擅长的疾病列表
	@InjectView(R.id.is_show_send_address_layout_id)
	private LinearLayout isShowSelectedSendArea;

	/**
	 * Holds the latest disease list from an illness or free-ask reply; while it is null or empty,
	 * showDiseaseData adds no rows.
	 */
	private List<DiseaseBean> list = null;

	private static final String FREE_ASK_DISEASE_MESSAGE = "freeAskDiseaseMessage";

	/**
	 * When rows are built, a row whose code matches a code here starts ticked.
	 */
	private ArrayList<DiseaseBean> listData = new ArrayList<DiseaseBean>();

	/**
	 * 已选择的疾病编码字符串。
	 * 如果用户在此页面新选了疾病，也添加到这个列表。
	 */
	private ArrayList<String> diseaseStrCodeList = new ArrayList<String>();

	/**
	 * 已选择的疾病名字字符串。
	 * 如果用户在此页面新选了疾病，也添加到这个列表。
	 */
	private ArrayList<String> diseaseStrNameList = new ArrayList<String>();

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_expert);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setTitle(this.getResources().getString(
				R.string.personal_center_expert));

		// titleBar is assigned only in createTitleBar, so that method must have run before this
		// call.
		initTitleBar();

		/**
		 * 加载头像
		 */
		loadAavatar();

		// One client per request kind; this one is built with the flag false and no message, the
		// update client with true.
		clientUtilsGetAttachInfo = new AsyncHttpClientUtils(this, this, false,
				null);

		clientUtilsUpdateAttachInfo = new AsyncHttpClientUtils(this, this,
				true, null);

		// Stored values fill the views at once; the doctor-info reply later rewrites the
		// preferences and fills the views again.
		loadDataFromPreference();

		loadDataFromNetwork();

		loadGetIllnessForDocMessage();

		mInflater = LayoutInflater.from(this);

	}

	private void loadGetIllnessForDocMessage() {
		// Built with its own progress text; its reply arrives under GET_ILLNESS_FORDOC and is
		// drawn by showDiseaseData.
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this,
				true, "正在获取自己擅长的疾病列表");
		clientUtils.httpPost(
				GET_ILLNESS_FORDOC,
				"/hrs/servlet/getIllnessForDoc",
				new GetIllnessForDoc());
	}

	@Override
	protected DoctorTitleBar createTitleBar() {

		titleBar = new OneTextTitleBar();

		return titleBar;
	}

	public void initTitleBar() {

		titleBar.setText(R.string.personal_center_save);

	}

	private void loadAavatar() {

		String avatarUrl = SharedPreferenceUtil.getString(
				"USER_AVATAR_URL", "");

		// With no stored URL, the view keeps whatever image the layout gives it.
		if (!TextUtils.isEmpty(avatarUrl)) {

			doctorPhoto.setTag(R.string.app_health_records, avatarUrl);
			PhotoUtils.showImage(doctorPhoto, avatarUrl);
		}

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.view_right_layout_text:
			// Only the expertise text is posted here; the ticked code and name lists are not part
			// of this request.
			updateUserInfo(doctorSpecialty.getText().toString());
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化数据，即显示疾病
	 */
	private void showDiseaseData() {
		// 展示数据
		if (null != list && list.size() > 0) {
			// 添加控件开始
			for (int i = 0; i < list.size(); i++) {
				// Each disease gets its own row with a name text and a tick image.
				View view = mInflater.inflate(R.layout.town_item_layout, null);
				TextView nameText = (TextView) view
						.findViewById(R.id.town_text_id);

				final ImageView selecteImage = (ImageView) view
						.findViewById(R.id.select_this_town_id);

				DiseaseBean bean = list.get(i);

				final String name = bean.getName();
				final String code = bean.getCode();

				// Example: if listData holds codes "A" and "B" and this row's code is "A", the row
				// starts ticked and "A" and its name are added to the two selection lists.
				for (int m = 0; m < listData.size(); m++) {
					String str = listData.get(m).getCode();
					if (str.equals(code)) {
						selecteImage
								.setImageResource(R.drawable.icon_choise_pressed);
						// 保存到集合中
						diseaseStrCodeList.add(str);

						diseaseStrNameList.add(name);
					}
				}

				// The bean is stored as the tag, so the click handler reads the code and name from
				// the clicked view.
				selecteImage.setTag(bean);
				selecteImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						DiseaseBean tempBean = (DiseaseBean) v.getTag();

						String tempCode = tempBean.getCode();
						String tempName = tempBean.getName();

						ImageView imageView = (ImageView) v;

						// Toggles the row: a code already in the list is removed together with its
						// name, otherwise both are appended; List.remove(Object) drops only the
						// first equal entry.
						if (diseaseStrCodeList.contains(tempCode)) {// 存在则删除，如果存在，那么将删除的编码好名字字符串也要删除掉

							imageView
									.setImageResource(R.drawable.icon_choise_normal);

							diseaseStrCodeList.remove(tempCode);

							diseaseStrNameList.remove(tempName);

						} else {// 不存在则添加

							imageView
									.setImageResource(R.drawable.icon_choise_pressed);

							diseaseStrCodeList.add(tempCode);

							diseaseStrNameList.add(tempName);
						}
					}
				});

				nameText.setText(name);
				isShowSelectedSendArea.addView(view);
			}
		}
	}

	public void loadDataFromPreference() {
		// Each missing preference shows as an empty string.
		doctorName.setText(SharedPreferenceUtil.getString("NAME", ""));

		doctorTitle
				.setText(SharedPreferenceUtil.getString("TITLE_TEXT", ""));

		doctorHospital.setText(SharedPreferenceUtil.getString("HOSPITAL_NAME",
				""));

		/**
		 * 初始化从网络获取的专家区域信息。
		 */
		doctorSpecialty.setText(SharedPreferenceUtil.getString("EXPERT_AREA",
				""));

		/**
		 * 把光标移到最后位置。
		 */
		CharSequence text = doctorSpecialty.getText();
		// An EditText's text is Editable, which is Spannable, so the cursor is placed after the
		// last character.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	public void loadDataFromNetwork() {
		clientUtilsGetAttachInfo.httpPost(GET_USER_ATTATCH_INFO,
				"/hrs/servlet/fetchDoctorInfo", new GetfetchDoctorInfo());
	}

	public void updateUserInfo(String expertArea) {
		// Only expertArea is set; the other four constructor arguments are null.
		clientUtilsUpdateAttachInfo.httpPost(UPDATE_USER_ATTATCH_INFO,
				"/hrs/servlet/saveDoctorInfo",
				new UpdateUserAttatchInfo(null, expertArea, null, null, null));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {

		if (type.equals(GET_USER_ATTATCH_INFO)) {

			if (isSuccess) {

				// A reply that fails to parse and one without data are logged with different
				// messages.
				GetfetchDoctorInfo.GetUserAttatchInfoResponse srsp = (GetfetchDoctorInfo.GetUserAttatchInfoResponse) GsonUtil
						.json2bean(result,
								GetfetchDoctorInfo.GetUserAttatchInfoResponse.class);

				if (srsp != null) {

					GetfetchDoctorInfo.UserAttatchInfo data = srsp.getData();

					if (data != null) {
						// 将获取到的信息保存到偏好文件中
						saveUserAttachInfo(data);

					} else {
						MyLog.info(TAG, "1--没有用户附加信息！");// 即没有数据
					}

				} else {
					MyLog.info(TAG, "2--没有用户附加信息！");
				}

			} else {
				// 获取用户个人附加信息失败！
				MyLog.info(TAG, "获取用户个人附加信息失败！");
			}
		} else if (type.equals(UPDATE_USER_ATTATCH_INFO)) {

			String string = null;

			if (isSuccess) {// 提交成功

				// The stored value is read from the EditText when the reply arrives, and then the
				// screen closes.
				string = getResources().getString(
						R.string.personal_center_update_info_success);
				ToolUtil.showShortToast(this, string);

				/**
				 * 根据输入的专家区域信息更新偏好文件。
				 */
				SharedPreferenceUtil.putString("EXPERT_AREA", doctorSpecialty
						.getText().toString());
				
				this.finish();

			} else {
				string = getResources().getString(
						R.string.personal_center_update_info_failure);
				ToolUtil.showShortToast(this, string);
			}

		} else if (type.equals(FREE_ASK_DISEASE_MESSAGE)) {
			if (isSuccess) { // 表示获取成功

				// This only replaces list; nothing is drawn for it in this branch.
				FreeAskDiseaseMessage.FreeAskDiseaseResponse rsp = (FreeAskDiseaseMessage.FreeAskDiseaseResponse) GsonUtil
						.json2bean(result,
								FreeAskDiseaseMessage.FreeAskDiseaseResponse.class);

				// 拿到请求回来的数据
				list = rsp.getList();
			}
		} else if (type.equals(GET_ILLNESS_FORDOC)) {
			if (isSuccess) {
				GetIllnessForDoc.GetIllnessForDocResponse illnessRsp = (GetIllnessForDoc.GetIllnessForDocResponse) GsonUtil.json2bean(result,
						GetIllnessForDoc.GetIllnessForDocResponse.class);
				// An unparsable reply leaves list and the disease rows as they are.
				if (illnessRsp != null) {
					list = illnessRsp.getDoctorStrongIllness();
					showDiseaseData();
				}
			}
		}

	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception exception) {

	}

	public void saveUserAttachInfo(GetfetchDoctorInfo.UserAttatchInfo data) {

		// Local time as year-month-day hour:minute:second, kept as the time of the last fetch.
		String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());

		SharedPreferenceUtil.putString("DESCRIPTION", data.getDescription());
		SharedPreferenceUtil.putString("EXPERT_AREA", data.getExpertArea());
		SharedPreferenceUtil.putString("HOSPITAL_NAME", data.getHospitalName());
		SharedPreferenceUtil.putString("ZY_TYPE", data.getZyType());
		SharedPreferenceUtil.putString("ZY_TYPE_TEXT", data.getZyTypeText());
		SharedPreferenceUtil.putString("TITLE", data.getTitle());
		SharedPreferenceUtil.putString("TITLE_TEXT", data.getTitleText());
		SharedPreferenceUtil.putString("GET_USER_INFO_TIME", currentTime);

		// Reloading resets the EditText to the fetched EXPERT_AREA, which replaces anything typed
		// before the reply came in.
		loadDataFromPreference();
	}

}
