/*
 * Shows one person's health archive. onCreate reads the ID number and user id from the intent and
 * loads a cached UserDetailInfo through DBOptionHelper. If a cached record exists, the text views
 * are filled at once and a server refresh is scheduled one second later; otherwise the request
 * starts straight away. The response callback parses the JSON into userDetailInfo and posts a
 * message. The handler then writes that object to the database and repaints the views only when
 * the write reports a positive count, so userDetailInfo is the state shared by onCreate, the
 * callback, the handler and the view filler.
 */
package cn.sytalor.dc.activity.health;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.entitys.UserDetailInfo;
import cn.sytalor.dc.db.helper.DBOptionHelper;
import cn.sytalor.dc.platform.BaseInfoMessage;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

/**
 * 健康档案界面
 * 
 */
public class HealthBaseRecordActivity extends BaseActivity {
	private static final String KEY_CONTENT_BASE = "ContentBase";

	@InjectView(R.id.name_txt)
	private TextView name;
	@InjectView(R.id.record_order_txt)
	private TextView recordOrder;// 建档编号
	@InjectView(R.id.dazt_txt)
	private TextView dazt;// 档案状态
	@InjectView(R.id.address_txt)
	private TextView address;
	@InjectView(R.id.domicile_txt)
	private TextView domicile;// 户籍地址
	@InjectView(R.id.xz_txt)
	private TextView xz;
	@InjectView(R.id.cwh_txt)
	private TextView cwh;
	@InjectView(R.id.hjlx_txt)
	private TextView hjlx;// 户籍类型
	@InjectView(R.id.jddw_txt)
	private TextView jddw;// 建档单位
	@InjectView(R.id.jdr_txt)
	private TextView jdr;// 建档人
	@InjectView(R.id.zrys_txt)
	private TextView zrys;// 责任医生
	@InjectView(R.id.jdrq_txt)
	private TextView jdrq;// 建档日期
	@InjectView(R.id.xb_txt)
	private TextView xb;// 性别
	@InjectView(R.id.birth_txt)
	private TextView birthday;// 出生日期
	@InjectView(R.id.idcard_txt)
	private TextView idcard;// 身份证号
	@InjectView(R.id.work_txt)
	private TextView word;// 工作单位
	@InjectView(R.id.tel_txt)
	private TextView tel;// 联系电话
	@InjectView(R.id.lxtxm_txt)
	private TextView lxrxm;// 联系人姓名
	@InjectView(R.id.lxrdh_txt)
	private TextView lxrdh;// 联系人电话
	@InjectView(R.id.xx_txt)
	private TextView xx;// 血型
	@InjectView(R.id.rh_txt)
	private TextView rh;// RH血型
	@InjectView(R.id.whcd_txt)
	private TextView whcd;// 文化程度
	@InjectView(R.id.zy_txt)
	private TextView zy;
	@InjectView(R.id.payment_txt)
	private TextView payment;// 医疗保险账号
	private String sfzh, userId;
	private boolean isValidateSfzh, isFromFamilyManagement; // 身份证号是否已经校验过
	/**
	 * Cleared by the first server response, whether it succeeded or not; onCreate checks it before
	 * starting any request.
	 */
	private boolean isToPost = true;
	private UserDetailInfo userDetailInfo;
	@Inject
	private DBOptionHelper helper;
	private static final int MSG_WHAT_HTTP_POST = 1;
	private static final int MSG_WHAT_UPDATE_DB = 2;
	/**
	 * Built with the Looper of the thread that constructs the activity, so both messages are
	 * processed on that thread in the order they arrive.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_HTTP_POST:
				httpPost(false);
				break;
			case MSG_WHAT_UPDATE_DB:
				// Saves the freshly parsed record; a result of zero or less leaves the views
				// showing whatever they already held.
				int i = helper.updateOrInsertUserDerailInfo(userDetailInfo);

				if (i > 0) {
					setAllTextViewContent();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_health_base_record);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.app_health_records);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT_BASE)) {
				
			}
		}

		sfzh = this.getIntent().getStringExtra("sfzh");
		userId = this.getIntent().getStringExtra("userId");
		isValidateSfzh = this.getIntent().getBooleanExtra("isValidateSfzh", false);
		isFromFamilyManagement = this.getIntent().getBooleanExtra("isFromFamilyManagement", false);
		// May be null when nothing is stored for this ID number and user id, and that decides
		// between the two start-up paths below.
		userDetailInfo = helper.getUserDetailInfo(sfzh, userId);
		
		// Both branches behave alike: a short warning toast appears only when the caller did not
		// pass isValidateSfzh as true, and the extra defaults to false.
		if(isFromFamilyManagement){
			if (isValidateSfzh == false) {
				String showText = "身份证未验证！";
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
		} else {
			if (isValidateSfzh == false) {
				String showText = "身份证未验证！";
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
		}
		
		// With a cached record the screen fills immediately, and the refresh waits 1000 ms through
		// MSG_WHAT_HTTP_POST, whose handler calls httpPost(false) so no dialog covers the data
		// already shown.
		if (null != userDetailInfo) {
			setAllTextViewContent();
			if (isToPost) {
				handler.sendEmptyMessageDelayed(MSG_WHAT_HTTP_POST, 1000);
			}
		} else {
			// 从网络获取
			if (isToPost) {
				// With no local record the request starts now with isShowDialog set to true, and
				// the views stay empty until the handler's database step returns a positive count.
				httpPost(true);
			}
		}
	}

	/**
	 * Copies each field of userDetailInfo into its view, so it must only run while userDetailInfo
	 * is non-null. View names and field names do not always match; for example, tel shows phone
	 * and lxrxm shows jhr.
	 */
	private void setAllTextViewContent() {
		name.setText(userDetailInfo.xm);
		recordOrder.setText(userDetailInfo.dabh);
		dazt.setText(userDetailInfo.dazt);
		address.setText(userDetailInfo.xxhzdz);
		domicile.setText(userDetailInfo.xxdzZrc);
		xz.setText(userDetailInfo.xxdzXzj);
		cwh.setText(userDetailInfo.xxdzCjl);
		jddw.setText(userDetailInfo.jkdajgmc);
		jdr.setText(userDetailInfo.ysJdys);
		zrys.setText(userDetailInfo.ysZrys);
		jdrq.setText(userDetailInfo.rqJdrq);
		xb.setText(userDetailInfo.xb);
		birthday.setText(userDetailInfo.csrq);
		idcard.setText(userDetailInfo.sfzh);
		word.setText(userDetailInfo.gzdw);
		tel.setText(userDetailInfo.phone);
		hjlx.setText(userDetailInfo.hjlb);
		lxrxm.setText(userDetailInfo.jhr);
		lxrdh.setText(userDetailInfo.jhrdh);
		xx.setText(userDetailInfo.xx);
		rh.setText(userDetailInfo.rhxx);
		whcd.setText(userDetailInfo.whcd);
		zy.setText(userDetailInfo.zy);
		payment.setText(userDetailInfo.ylzh);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void httpPost(boolean isShowDialog) {
		AsyncHttpClientUtils http = new AsyncHttpClientUtils(this,
				isShowDialog);
		// Posts the ID number from the intent to the archive servlet, and the listener registered
		// below receives the outcome.
		http.httpPost(null, "/chims/servlet/viewPatientCaseJKDA",
				new BaseInfoMessage(getIntent().getStringExtra("sfzh")));
		http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

			@Override
			public void onResult(boolean result, String msgObj, AsyncHttpClientUtils.PagingResult obj) {
				isToPost = false;
				if (result) {
					try {
						// On a JsonSyntaxException the stack trace is printed and userDetailInfo
						// keeps its previous value, and MSG_WHAT_UPDATE_DB is still sent.
						userDetailInfo = (UserDetailInfo) GsonUtil.json2Obj(msgObj,
								UserDetailInfo.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// The database write and repaint run through the handler instead of inside
					// this callback.
					handler.sendEmptyMessage(MSG_WHAT_UPDATE_DB);
				}

			}
		});
	}
}
