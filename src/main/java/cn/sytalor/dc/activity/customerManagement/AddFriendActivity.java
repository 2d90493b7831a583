/*
 * Lets the user either look up another account and send a friend (roster) request, or review an
 * incoming request and accept or reject it; the boolean "isRequestAdd" intent extra picks the mode
 * in initData. Both modes look the user up through searchFriend, which posts the account to a
 * user-info servlet and passes the parsed response to the handler, which fills the contact card
 * and shows the buttons for the current mode. The field jid is shared state set by the lookup or
 * by the incoming tag id, and add, accept and reject all act on it. Accepting or rejecting marks
 * the system message as handled by appending ";true" to its tag id.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PostResultListener;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.GroupProvider;
import cn.sytalor.dc.db.GroupProvider.GroupConstants;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.ViewUserInfo;
import cn.sytalor.dc.platform.ViewUserInfo.ViewUserInfoResponse;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.AvatarHelper;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.GroupNameView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AddFriendActivity extends XmppBaseActivity {
	@InjectView(R.id.name)
	TextView nameTv;
	@InjectView(R.id.info)
	TextView infoTv;
	@InjectView(R.id.alias)
	EditText aliasEt;
	@InjectView(R.id.phone)
	TextView phoneEt;
	@InjectView(R.id.groupName)
	GroupNameView groupNameView;
	@InjectView(R.id.subscribe_info)
	EditText subscribeEt;
	@InjectView(R.id.avatar)
	ImageView avatarIv;
	@InjectView(R.id.accept)
	Button acceptBtn;
	@InjectView(R.id.add)
	Button addBtn;
	@InjectView(R.id.reject)
	Button rejectBtn;
	@InjectView(R.id.contact_info_container)
	LinearLayout contactInfoContainer;
	@InjectView(R.id.subscribe_container)
	View subscribeContainer;
	@InjectView(R.id.open_contact)
	ImageButton contactBtn;
	@InjectView(R.id.open_scan)
	ImageButton open_scan;
	@InjectView(R.id.search)
	TextView searchBtn;
	@InjectView(R.id.search_container)
	View searchContainer;
	
	/**
	 * Request code for the QR scan screen; onActivityResult tells it apart from REQUEST_CONTACT.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	
	/**
	 * REQUEST_CONTACT is an activity request code, while the next three values are only handler
	 * message codes.
	 */
	private final int REQUEST_CONTACT = 1000;
	private final int USER_NOT_FOUND = 1001;
	private final int REQUEST_ADD_USER_FOUND = 1002;
	private final int SEARCH_USER_FOUND = 1003;
	/**
	 * phone holds the last searched number, tagId the incoming request's tag, avatarUrl is set
	 * only in request mode, and jid is the target account in "account@service" form.
	 */
	String phone, groupName, subscribeInfo, tagId, avatarUrl,jid;

	/**
	 * Moves lookup results from the HTTP callback into view updates on the thread that created the
	 * activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case USER_NOT_FOUND:
				ToolUtil.showShortToast(AddFriendActivity.this, R.string.toast_contact_not_found);
				break;
			case REQUEST_ADD_USER_FOUND:{
				ViewUserInfoResponse rsp = (ViewUserInfoResponse)msg.obj;
				aliasEt.setText(rsp.getNickName());
				nameTv.setText(rsp.getNickName());
				infoTv.setText(rsp.getUserAccount());
				// The requester's own message is shown but locked, since it is not sent again.
				subscribeEt.setText(subscribeInfo);
				subscribeEt.setEnabled(false);
				if(!TextUtils.isEmpty(rsp.getImagePath())){
					avatarUrl = rsp.getImagePath();
					PhotoUtils.showImageRound(avatarIv, avatarUrl);
				}
				
				contactInfoContainer.setVisibility(View.VISIBLE);
				subscribeContainer.setVisibility(View.VISIBLE);
				acceptBtn.setVisibility(View.VISIBLE);
				rejectBtn.setVisibility(View.VISIBLE);
				// The request was already handled, so the card becomes read-only with no accept or
				// reject buttons.
				if(isDealed){
					rejectBtn.setVisibility(View.GONE);
					acceptBtn.setVisibility(View.GONE);
					groupNameView.setEnabled(false);
					aliasEt.setEnabled(false);
					aliasEt.setFocusable(false);
				}
				break;
			}
			case SEARCH_USER_FOUND:{
				ViewUserInfoResponse rsp = (ViewUserInfoResponse)msg.obj;
				aliasEt.setText(rsp.getNickName());
				nameTv.setText(rsp.getNickName());
				infoTv.setText(rsp.getUserAccount());
				
				if(!TextUtils.isEmpty(rsp.getImagePath())){
					PhotoUtils.showImageRound(avatarIv, rsp.getImagePath());
				}
				
				String name = SharedPreferenceUtil.getString("NICKNAME", "…");
				subscribeEt.setText("我是 "+ name +" 请加我为好友");
				// jid is built only while the XMPP session is authenticated; otherwise it stays
				// null, because searchFriendByPhone cleared it, and addFriend then does nothing.
				// For example, account "alice" gives "alice@" plus the service name.
				if(xmppService.isAuthenticated()){
					jid = rsp.getUserAccount() 
							+ "@" + xmppService.getServiceName();
					if(!TextUtils.isEmpty(rsp.getImagePath())){
						AvatarHelper.updateAvatar(AddFriendActivity.this, jid, rsp.getImagePath());
					}
				}
				
				contactInfoContainer.setVisibility(View.VISIBLE);
				subscribeContainer.setVisibility(View.VISIBLE);
				addBtn.setVisibility(View.VISIBLE);
				break;
			}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		setTitle("添加好友");

		initView();
		initData();
	}
	
	/**
	 * Set when the tag id has three or more ';'-separated parts. For example, "a@h;x" has two
	 * parts, but after updateSystemMessageIsDealed turns it into "a@h;x;true" it has three.
	 */
	boolean isDealed;

	private void initData() {
		Intent intent = getIntent();
		isRequestAdd = intent.getBooleanExtra("isRequestAdd", false);
		
		if (isRequestAdd) {
			setTitle("好友申请");
			searchContainer.setVisibility(View.GONE);
			contactBtn.setVisibility(View.GONE);
			tagId = intent.getStringExtra("tagId");
			jid = tagId;
			// The first ';'-separated part is the requester's jid, e.g. "a@h;x" gives "a@h".
			String[] temp = tagId.split(";");
			if(temp.length > 0) jid = temp[0];
			if(temp.length >= 3) isDealed = true;
			
			subscribeInfo = intent.getStringExtra("subscribe");
			/* 延迟执行：先更新系统消息的状态，再查询好友信息 */
			Handler handler = new Handler();
			// After 500 ms the runnable sets delivery_status to 1 on system messages with this
			// tag_id and type, then starts the lookup by jid.
			handler.postDelayed(new Runnable() {
				public void run() {
					ContentValues cv = new ContentValues();
					cv.put("delivery_status", 1);
					getContentResolver().update(
							SystemMessageProvider.CONTENT_URI, cv,
							"tag_id = ? AND " + "type"
									+ " = ? ",
							new String[] { tagId, 
							String.valueOf(-8888881) });
					searchFriendByJid();
				}
			}, 500);
		} else {
			// In search mode the searched user's card stays hidden until a lookup succeeds, and
			// only the add button is offered.
			groupName = intent.getStringExtra("group");

			searchContainer.setVisibility(View.VISIBLE);
			contactBtn.setVisibility(View.VISIBLE);
			rejectBtn.setVisibility(View.GONE);
			acceptBtn.setVisibility(View.GONE);
		}
	}

	private void initView() {
		contactBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//调取系统通讯录
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_PICK);
		        intent.setData(ContactsContract.Contacts.CONTENT_URI);
		        startActivityForResult(intent, REQUEST_CONTACT); 
			}
		});
		// getGroups leaves out the customer-service group, so it cannot be picked here; the group
		// from the intent is preselected.
		groupNameView.setGroupList(getGroups());
		groupName = getIntent().getStringExtra("group");
		groupNameView.SetSelectGroup(groupName);

		// The activity itself is the listener for these buttons, and onClick dispatches them by
		// view id.
		addBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		open_scan.setOnClickListener(this);

		acceptBtn.setOnClickListener(this);
		rejectBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search:
			searchFriendByPhone();
			break;
		case R.id.open_scan:
			//启动摄像头开始扫描功能
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;
		case R.id.add:
			addFriend();
			break;
		case R.id.accept:
			acceptFriend();
			break;
		case R.id.reject:
			rejectFriend();
			break;
		default:
			break;
		}
	}
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        switch (requestCode) {
        case SCANNING_REQUEST_CODE: // 二维码扫描
            if (resultCode == RESULT_OK) {
                // Reads the "result" string that the capture screen returns.
                Bundle bundle = data.getExtras();
               
                String result = bundle.getString("result");
                //判断扫描结果中是否为人员信息
                //格式中包括 u:、/n、/p，用户名位于 u: 与 /n 之间
                if(result.contains("u:") && result.contains("/n") && result.contains("/p")){
                	// For example, "u:alice/nX/p" gives the account "alice", which is then looked
                	// up directly.
                	String userAccount = result.substring(result.indexOf("u:") + 2, result.indexOf("/n"));
                	phoneEt.setText(userAccount);
                	searchFriendByPhone();
                } else {
                	// Any other scan text is shown as is and reported as an unknown user, without
                	// a lookup.
                	phoneEt.setText(result);
                	ToolUtil.showShortToast(getApplicationContext(), "用户不存在");
                }
            }
            break;
		case REQUEST_CONTACT:
			if(resultCode==RESULT_OK && data!= null){
                //处理返回的data,获取选择的联系人信息
                Uri result=data.getData();
                // The picked contact's id is the last segment of the returned contact URI.
                String contactId =  result.getLastPathSegment();
                Cursor cursor = null;
                try {
                	cursor=getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, 
                			ContactsContract.Contacts._ID+"=?", new String[]{contactId}, null);
                	if (cursor.moveToFirst()) {
						// 是否有电话号码
						int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						// has_phone_number 大于0时查询电话
						if (hasPhoneNumber > 0) {
							// 根据ID 查询联系人电话
							Cursor phones = this.getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
									new String[]{contactId}, null);
							// Only the first number of the contact is used.
							if (phones.moveToNext()) {
								//查询到电话号码
								String phoneNumber = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// Removes separators, so "138-0000 0000" becomes "13800000000".
								phoneNumber = phoneNumber.replaceAll("-", "").replaceAll(" ", "");
								// Only fills the search field; the user still has to press search.
								phoneEt.setText(phoneNumber);
							}
							phones.close();
						}
					}
						
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
		}

	}  

	/**
	 * Read from the intent in initData; searchFriend uses it to choose which handler message to
	 * send.
	 */
	boolean isRequestAdd;

	/**
	 * Returns every group name in the group table except the customer-service group, in cursor
	 * order; an empty table gives an empty list.
	 */
	public List<String> getGroups() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(GroupProvider.CONTENT_URI,
				null, null, null, null);
		int idx = cursor.getColumnIndex("group_name");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if(!
					cursor.getString(idx)
					.equals(GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE))
				list.add(cursor.getString(idx));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Strips the part after the last '@' from the jid, e.g. "alice@host" gives "alice", and
	 * returns silently when there is no '@'.
	 */
	private void searchFriendByJid(){
		if(!isConnected()){
			ToolUtil.showShortToast(this, R.string.net_error_tip);
		} else {
			if(TextUtils.isEmpty(jid) || jid.indexOf("@") == -1 ){
				return;
			}
			searchFriend(jid.substring(0, jid.lastIndexOf("@")));	
		}
	}
	
	/**
	 * Rejects an empty number and the user's own stored mobile number. Before searching it clears
	 * jid and hides the card, so a stale result cannot be added while the new lookup is running.
	 */
	private void searchFriendByPhone() {
		if(!isConnected()){
			ToolUtil.showShortToast(this, R.string.net_error_tip);
		} else {
			phone = phoneEt.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ToolUtil.showShortToast(this, R.string.toast_phone_number_not_allow_empty);
			} else {
				String myPhone = SharedPreferenceUtil.getString("MOBILE", "");
				if(myPhone.equals(phone)){
					ToolUtil.showShortToast(this, R.string.toast_not_allow_add_myself);
				} else {
					jid = null;
					contactInfoContainer.setVisibility(View.GONE);
					subscribeContainer.setVisibility(View.GONE);
					addBtn.setVisibility(View.GONE);
					searchFriend(phone);
					
				}
			}
		}
	}
	
	/**
	 * Sends the account with "1" to the user-info servlet. A failed request and a response that is
	 * not ok both become USER_NOT_FOUND, and a found user goes to the handler message that matches
	 * the mode.
	 */
	private void searchFriend(String userAccount){
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this);
		
		clientUtils.httpPost(null, "/uums/servlet/viewUserInfoServlet",
				new ViewUserInfo(userAccount,"1"));
		clientUtils.setOnResultListener(new PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json,
					PagingResult pagingResult) {
				if(isSuccess){
					ViewUserInfoResponse rsp = (ViewUserInfoResponse)GsonUtil.json2bean(json, ViewUserInfoResponse.class);
					if(rsp.isOk()){
						Message msg = null;
						if(isRequestAdd){
							msg = handler.obtainMessage(REQUEST_ADD_USER_FOUND, rsp);
						} else {
							msg = handler.obtainMessage(SEARCH_USER_FOUND, rsp);
						}
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(USER_NOT_FOUND);
					}
				} else {
					handler.sendEmptyMessage(USER_NOT_FOUND);
				}
			}
		});
	}

	/**
	 * Counts local contacts with this jid outside the stranger group, so an entry in the stranger
	 * group does not count as a friend.
	 */
	private boolean checkIsMyFriend(){
		String where = "jid" + " = ? AND " + "group_name" + " != ?";
		Cursor cursor = getContentResolver().query(ContactProvider.CONTENT_URI, null, 
				where, new String[]{jid, getString(R.string.permanent_group_stranger)}, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * Checks run in order: already a friend, network, customer-service group, and then a set jid.
	 * With an empty jid nothing happens and no toast is shown.
	 */
	private void addFriend() {
		if(checkIsMyFriend()){
			ToolUtil.showShortToast(this,R.string.toast_has_been_your_friend);
		} else if(!isConnected()){
			ToolUtil.showShortToast(this, R.string.net_error_tip);
		}else if(groupNameView.getGroupName().
				equals(GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE)){
			String showText = "不能将好友添加到我的客服";
			ToolUtil.showShortToast(this,showText);
		}else if (!TextUtils.isEmpty(jid)) {
			String alias = aliasEt.getText().toString();
			subscribeInfo = subscribeEt.getText().toString();
			if(TextUtils.isEmpty(alias)){
				ToolUtil.showShortToast(this, R.string.toast_nickname_not_allow_empty);
			} else if(TextUtils.isEmpty(subscribeInfo)){
				ToolUtil.showShortToast(this, R.string.toast_fill_validate_info);
			} else {
				if(TextUtils.isEmpty(alias)){
					xmppService.addRosterItem(jid, nameTv.getText().toString(),
							groupNameView.getGroupName(), subscribeInfo);
				} else {
					xmppService.addRosterItem(jid, alias,
							groupNameView.getGroupName(), subscribeInfo);
				}
				ToolUtil.showShortToast(this, R.string.toast_add_info_be_send);
				// Closes the screen once the roster request has been handed to the XMPP service.
				finish();
			}
		}
	}

	/**
	 * The alias falls back to the searched phone and then to the shown name. After accepting, it
	 * stores the requester's avatar when one was loaded, marks the system message handled, and
	 * closes.
	 */
	private void acceptFriend() {
		if(checkIsMyFriend()){
			ToolUtil.showShortToast(this,R.string.toast_has_been_your_friend);
		}else if(!isConnected()){
			ToolUtil.showShortToast(this, R.string.net_error_tip);
		}else if(groupNameView.getGroupName().
				equals(GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE)){
			String showText = "不能将好友添加到我的客服";
			ToolUtil.showShortToast(this,showText);
		}else if(!TextUtils.isEmpty(jid)){
			String alias = aliasEt.getText().toString().trim();
			if(TextUtils.isEmpty(alias)){
				alias = phone;
			}
			if(TextUtils.isEmpty(alias)){
				xmppService.acceptAddFriend(jid, nameTv
						.getText().toString(), groupNameView.getGroupName());
			} else {
				xmppService.acceptAddFriend(jid, alias,
						groupNameView.getGroupName());
			}

			if(!TextUtils.isEmpty(avatarUrl)){
				AvatarHelper.updateAvatar(this, jid, avatarUrl);
			}
			
			ToolUtil.showShortToast(this,
					getString(R.string.toast_request_be_accepted,alias));

			updateSystemMessageIsDealed();
			finish();
		}
	}

	/**
	 * Unlike accept, this skips the group and jid checks; the shown name is used only in the
	 * toast.
	 */
	private void rejectFriend() {
		if(checkIsMyFriend()){
			ToolUtil.showShortToast(this,R.string.toast_has_been_your_friend);
		} else if(!isConnected()){
			ToolUtil.showShortToast(this, R.string.net_error_tip);
		} else{
			String alias = nameTv.getText().toString();
			xmppService.rejectFriend(jid);
			ToolUtil.showShortToast(this,getString(R.string.toast_request_be_rejected, alias));
			updateSystemMessageIsDealed();
			finish();
		}
	}
	
	/**
	 * Appends ";true" to the tag_id of rows that match the current tag, which makes isDealed true
	 * the next time the request is opened; in search mode tagId is empty and nothing is updated.
	 */
	public void updateSystemMessageIsDealed() {
		if(!TextUtils.isEmpty(tagId)){
			ContentValues cv = new ContentValues();
			cv.put("tag_id", tagId + ";true");
			getContentResolver().update(SystemMessageProvider.CONTENT_URI, cv,
					"tag_id = ? ", new String[] { tagId });
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.add_friend_layout);
	}
}
