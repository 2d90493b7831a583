/*
 * Base class for the call screens. onCreate reads handleID from the intent extras and closes the
 * screen when the handle is negative or its PhoneCall is missing or idle. Otherwise it copies the
 * call's number, talkback type and incoming flag. Subclasses call queryIMData to fetch the peer's
 * nickname and image over HTTP, and the result comes back on the main thread through
 * updateUserInfoToUI. notifyIMEndCall sends a call summary broadcast limited to this app's
 * package. Back, Home and Menu keys are swallowed so the call screen cannot be left with them.
 */
package com.ralmenix.iit.activity.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.ViewUserInfo;
import cn.sytalor.dc.util.GsonUtil;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.talkback.utils.Logger;

public abstract class BaseTalkingActivity extends Activity implements
		View.OnClickListener {
	protected static final String TAG = "BaseTalkingActivity";
	/**
	 * Stays 0 when the intent carries no extras, which passes the negative check and is looked up
	 * as handle 0.
	 */
	protected int handleID;
	protected Context mContext;

	protected static boolean mDTMFToneEnabled;

	protected Dialog mNewCallinDialog = null;
	protected AlertDialog voice2videoDialog = null;
	protected Dialog tipsDialog = null;
	protected Dialog keepCallListDialog = null;

	protected ImageButton button0, button1, button2, button3, button4, button5,
			button6, button7, button8, button9, button_star, button_wall;

	protected PopupWindow mPopupWindow;
	protected View keyboardView;
	protected LayoutInflater mInflater;
	protected EditText show_num;

	String number = "";
	PhoneCall.TalkBackType talkbackType = PhoneCall.TalkBackType.VOICE_TALK;
	boolean isIncomming = false;
	/**
	 * Set when the activity instance is created, so the duration in notifyIMEndCall counts from
	 * the screen opening, not from the call connecting.
	 */
	protected long beginDate = System.currentTimeMillis();

	static final public int PLAY_TONE = 1;
	public static final int MSG_AUTO_REJECT = 2;
	public static final int MSG_DELAY_CLOSE_TIPS = 3;
	public static final int MSG_SNAP_SHOT = 4;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handleID = bundle.getInt("handleID");
		}
		// finish() only schedules closing. Subclass onCreate code still runs after super.onCreate
		// returns.
		if (handleID < 0) {
			finish();
		} else {
			PhoneCall p = BaseEngine.getPhoneCall(handleID);
			if (p == null || p.getState().isIdle()) {
				finish();
			} else {
				number = p.getNumber();
				talkbackType = p.getTalkbackType();
				isIncomming = p.isIncoming();
				mContext = this;
			}
		}
	}

	protected void showCalloffReason(String calloffReason) {
		int length = Toast.LENGTH_LONG;
		if (calloffReason != null) {
			// PEER_CANCEL, null and any unlisted reason show no toast. PEER_BYE and 603 share one
			// message.
			if ("PEER_CANCEL".equals(calloffReason)) ;
			else if ("PEER_BYE".equals(calloffReason) || "603".equals(calloffReason)) {
				Toast.makeText(this.getApplicationContext(), this
						.getResources().getString(R.string.calloff_reason_peer_bye), length)
						.show();
			} else if ("404".equals(calloffReason)) {
				Toast.makeText(this.getApplicationContext(),this
						.getResources().getString(R.string.calloff_reason_not_found), length)
						.show();
			} else if ("480".equals(calloffReason)) {
				Toast.makeText(this.getApplicationContext(),this
						.getResources().getString(R.string.calloff_reason_temporarily_unavailable), length)
						.show();
			} else if ("486".equals(calloffReason)) {
				Toast.makeText(this.getApplicationContext(),this
						.getResources().getString(R.string.calloff_reason_busy), length)
						.show();
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(TAG, "you press " + keyCode);
		// Returning true consumes these keys; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void queryIMData(String number) {
		// The no-argument Handler binds to the calling thread's looper, which is the main thread
		// when called from a subclass's init. The HTTP result is therefore posted back there
		// before touching views.
		final Handler handler = new Handler();
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, false);
		clientUtils
				.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

					@Override
					public void onResult(boolean isSuccess, String ret,
							AsyncHttpClientUtils.PagingResult pagingResult) {
						if (isSuccess) {
							// The UI is updated only when the request succeeds and rsp.isOk() is
							// true; otherwise the views keep their current contents.
							final ViewUserInfo.ViewUserInfoResponse rsp = (ViewUserInfo.ViewUserInfoResponse) GsonUtil.json2bean(ret, ViewUserInfo.ViewUserInfoResponse.class);
							if (rsp.isOk()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										updateUserInfoToUI(rsp.getNickName(), rsp.getImagePath());
									}
								});
							}
						}
					}
				});
		clientUtils.httpPost(null, "/uums/servlet/viewUserInfoServlet",
				new ViewUserInfo(number));
	}
	
	abstract public void updateUserInfoToUI(String nickName, String logo);
	
	public void setHeadImage(ImageView headImageView, String logo) {
		PhotoUtils.showImageRound(headImageView, logo);
	}

	/**
	 * 通过广播通知IM通话结束
	 */
	protected void notifyIMEndCall(boolean isConnect) {
		
		Logger.d(TAG, "通知IM通话结束");
		Logger.v(TAG, "number:"+number);
		Logger.v(TAG, "talkbackType:"+talkbackType);
		Logger.v(TAG, "isIncomming:"+isIncomming);
		// Whole seconds, truncated: 61,900 ms since beginDate gives 61.
		int base = (int) ((System.currentTimeMillis() - beginDate) / 1000);
		Logger.v(TAG, "duration:"+base);
		
		Intent intent = new Intent();
		intent.setAction("com.ralmenix.talkback.action.IM_CALL_END");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());

		intent.putExtra("number", number);
		intent.putExtra("talkbackType",
				talkbackType == PhoneCall.TalkBackType.VIDEO_TALK ? 1
						: 2);
		intent.putExtra("isIncoming", isIncomming);
		// The "calloffReason" key carries the boolean isConnect, not a reason string. Both
		// subclasses pass false.
		intent.putExtra("calloffReason", isConnect);
		intent.putExtra("base", base);
		sendBroadcast(intent);
	}
	
	/**
	 * Subclasses return their message handler; CallinActivity returns null.
	 */
	abstract Handler getHandler();
}
