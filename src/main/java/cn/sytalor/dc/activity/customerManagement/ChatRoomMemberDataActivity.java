/*
 * Shows a group chat room's profile (name, creation date, notice, avatar) and a grid of its
 * members, built from member JIDs passed in the launching intent and named through two
 * content-provider lookups. Clicks go through onClick to dialogs that rename the room, edit its
 * notice, clear its chat log or leave it. The invite path opens a contact picker with request code
 * 500, and its result flows through onActivityResult, setData and getAddMrnber to invite members
 * over the XMPP service and grow the grid. jidListArray and nickNameListArray mirror data so the
 * picker can be told who is already a member. onCreate runs initViews before initEvents and
 * initData because both use the views it looks up.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.ChatRoomMenberAdapter;
import cn.sytalor.dc.db.ChatRoomContactProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.platform.bean.ChatRoom;
import cn.sytalor.dc.util.ChatRoomAvatarHelper;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.AddEasyGridView;
import cn.sytalor.dc.xmpp.XmppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatRoomMemberDataActivity extends XmppBaseActivity implements OnItemClickListener {
	
	private AddEasyGridView chat_room_menber_gv;
	private TextView chat_room_name_tv;
	private TextView chat_room_time_tv;
	private TextView chat_room_num_tv;
	private TextView chat_room_min_tv;
	private TextView group_notice_tv;
	private TextView chat_room_jid_tv;
	private TextView add_user_tv;
	private ImageView chat_room_iv;
	private Button go_back_chat_room_btn;
	private LinearLayout remove_all_chat_log_btn;
	private LinearLayout change_group_name_tv, group_notice_lay;
    CheckBox is_receive_message_id;
	
	/**
	 * Member JIDs from the "chatNmae" extra; initData loops over this array, so the extra must be
	 * present.
	 */
	private String[] jidArray;
	private String[] image_url;
	private String[] nickNameArray;
	private String jid;
	/**
	 * Parallel lists of member JIDs and display names, kept in the same order as data and grown by
	 * getAddMrnber.
	 */
	List<String> jidListArray;
	List<String> nickNameListArray;
	/**
	 * One map per grid cell: the "image_url" key holds the member's JID, not a URL, and "name_tv"
	 * holds the alias resolved by getDb.
	 */
	ArrayList<HashMap<String, Object>> data;
	ChatRoomMenberAdapter adapter;
	// 会议室
	ChatRoom chatroom;
	/**
	 * Callback for editTextDialog; ok receives the trimmed, non-empty text entered when the user
	 * presses OK.
	 */
	public abstract class EditOk {
		public abstract void ok(String result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		setTitle("群资料");
		Intent intent = this.getIntent();
		jidArray = intent.getStringArrayExtra("chatNmae");
		chatroom = (ChatRoom) intent.getExtras().get("chatroom");
		image_url = intent.getStringArrayExtra("image_url");
		nickNameArray = intent.getStringArrayExtra("name");
		jidListArray = new ArrayList<String>();
		nickNameListArray = new ArrayList<String>();
		// This room's JID, used as the key for the new-message setting and for group update
		// presence.
		jid = intent.getStringExtra("jid");
		
		data = new ArrayList<HashMap<String, Object>>();
		initViews();
		initEvents();
		initData();
	}

	// 刷新页面
	private void initData() {

		for (int i = 0; i < jidArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String userimage = jidArray[i];
			map.put("image_url", userimage);
			// The name comes from getDb, so it is an empty string when the chat-room contact table
			// has no row for this JID.
			map.put("name_tv", getDb(jidArray[i]));
			data.add(map);
		}
		// A max-users value of "0" means no cap, so only the count is shown: 5 members with max
		// "50" gives "[5/50]", with max "0" gives "[5]".
		if (chatroom.getMaxUsers().equals("0")) {
			chat_room_num_tv.setText("[" + data.size() + "]");
		}else{
			chat_room_num_tv.setText("[" + data.size() + "/" + chatroom.getMaxUsers() + "]");
		}
		chat_room_min_tv.setText("[" + data.size() + "]");
		// Copies the JIDs and names out of data so they can be passed to the picker as arrays.
		for (int i = 0; i < data.size(); i++) {
			jidListArray.add(data.get(i).get("image_url") + "");
			nickNameListArray.add(data.get(i).get("name_tv") + "");
		}
		adapter = new ChatRoomMenberAdapter(this, data);
		chat_room_menber_gv.setAdapter(adapter);
	}

	/**
	 * Resolves a display name in two steps: the alias from the chat-room contact table, then, only
	 * if that row exists and the roster contact table also has the JID, the roster alias overrides
	 * it. Not in the first table gives "", even if the roster knows the JID.
	 */
	public String getDb(String jid){
		String name = "";

		Uri chatContact = ChatRoomContactProvider.CONTENT_URI;

			Cursor tempCursor = this.getContentResolver().query(chatContact, null,
					"jid=?", new String[] { String.valueOf(jid) }, null);
			Contact contact = null;
			// contact is only set here, and it gates whether the second lookup may replace the
			// name.
			if (tempCursor.moveToFirst()) {
				contact = new Contact();
				contact.setJid(jid);

				name = tempCursor.getString(tempCursor
						.getColumnIndexOrThrow("alias"));
				contact.setAlias(name);
			}
			tempCursor.close();
			Uri vipContact = ContactProvider.CONTENT_URI;

			// This query runs even when the first found nothing; its cursor is opened and closed
			// either way.
			tempCursor = this.getContentResolver().query(vipContact, null, "jid=?",
					new String[] { String.valueOf(jid) }, null);
			if (contact != null && tempCursor.moveToFirst()) {
				name = tempCursor.getString(tempCursor.getColumnIndexOrThrow("alias"));

			}
			tempCursor.close();


		return name;
	}


	private void initViews() {
		chat_room_menber_gv = (AddEasyGridView) this.findViewById(R.id.chat_room_menber_gv);
		chat_room_name_tv = (TextView) this.findViewById(R.id.chat_room_name_tv);
		chat_room_time_tv = (TextView) this.findViewById(R.id.chat_room_time_tv);
		chat_room_num_tv = (TextView) this.findViewById(R.id.chat_room_num_tv);
		chat_room_min_tv = (TextView) this.findViewById(R.id.chat_room_min_tv);
		add_user_tv = (TextView) this.findViewById(R.id.add_user_tv);
		remove_all_chat_log_btn = (LinearLayout) this.findViewById(R.id.remove_all_chat_log_btn);
		change_group_name_tv = (LinearLayout) this.findViewById(R.id.change_group_name_tv);
		group_notice_lay = (LinearLayout) this.findViewById(R.id.group_notice_lay);
		go_back_chat_room_btn = (Button) this.findViewById(R.id.go_back_chat_room_btn);
		chat_room_iv = (ImageView) this.findViewById(R.id.chat_room_iv);
		group_notice_tv = (TextView) this.findViewById(R.id.group_notice_tv);
		chat_room_jid_tv = (TextView) this.findViewById(R.id.chat_room_jid_tv);
        is_receive_message_id = (CheckBox) this.findViewById(R.id.is_receive_message_id);
        // The checkbox is set from the stored per-room setting before initEvents attaches its
        // listener, so this initial setChecked does not write the value back.
        is_receive_message_id.setChecked(XmppUtil.isOpenNewMessage(jid));
		// 刷新页面
		chat_room_name_tv.setText(chatroom.getNaturalName());// 群名字

		chat_room_time_tv.setText(chatroom.getCreationDate());// 创建时间
		
		group_notice_tv.setText(chatroom.getDescription());//群公告
		
		// Falls back to the default group icon when no avatar bitmap is cached for the room.
		Bitmap bmp = ChatRoomAvatarHelper.getAvatar(this, chatroom.getJid(), true);
		
		if(bmp != null){
			chat_room_iv.setImageBitmap(bmp);
		}else{
			chat_room_iv.setImageResource(R.drawable.groupchat_ico);
		}
	}

	private void initEvents() {
		chat_room_menber_gv.setOnItemClickListener(this);
		// All these views route to this activity's onClick, which first calls the base class
		// handler.
		go_back_chat_room_btn.setOnClickListener(this);
		add_user_tv.setOnClickListener(this);
		remove_all_chat_log_btn.setOnClickListener(this);
		change_group_name_tv.setOnClickListener(this);
		group_notice_lay.setOnClickListener(this);
        // Persists the new-message toggle for this room's JID on every change.
        is_receive_message_id.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            XmppUtil.saveNewMessage(jid, true);
                        } else {
                            XmppUtil.saveNewMessage(jid, false);
                        }
                    }
                }
        );
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.remove_all_chat_log_btn:
			showRemoveChatLoDialog();
			break;
		case R.id.change_group_name_tv://修改群名字
			// The shown name is passed so the dialog is prefilled and an unchanged name can be
			// detected.
			renameRosterItemDialog(chatroom.getJid(), chat_room_name_tv.getText() + "");
			break;
		case R.id.group_notice_lay://修改群公告
			modifyRoomDescriptionDialog(chatroom.getJid(), group_notice_tv.getText() + "");
			break;
		case R.id.add_user_tv://邀请群成员
			// In "select" mode the picker lists all contacts minus the members passed here and
			// returns the checked ones as "list" (JIDs) and "name".
			Intent i = new Intent(this, ClusterMemberActivity.class);
			i.putExtra("type", "select");
			i.putExtra("chatNmae", jidListArray.toArray(new String[jidListArray.size()]));
			i.putExtra("name", nickNameListArray.toArray(new String[nickNameListArray.size()]));
			// The picker echoes this "id" back in its result intent.
			i.putExtra("id", add_user_tv.getId());
			// Request code 500 is the only one setData acts on.
			startActivityForResult(i, 500);
			break;
		case R.id.go_back_chat_room_btn://退出该群
			exitChatRoomDialog(chatroom.getJid(), chatroom.getName(), chatroom.getNaturalName());
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			setData(requestCode, intent);
		}
	}

	public void setData(int requestCode, Intent intent) {
		if (requestCode == 500) {
			if (intent != null) {
				List<String> contactList = intent.getStringArrayListExtra("list");
				List<String> contactLists = intent.getStringArrayListExtra("name");
				
				// Capacity check: with 8 members, 3 picked and max "10", 11 > 10 so a toast is
				// shown and nobody is invited; max "0" skips the check. parseInt throws if the max
				// is not a number.
				int maxAdd=data.size()+contactList.size();
				int maxNum=Integer.parseInt(chatroom.getMaxUsers());
				if(maxNum==0){//人数不做限制
					getAddMrnber(contactList, contactLists);
				}else{//群人数限制
					if(maxAdd>maxNum){
						String shortMessage="群人数已满";
						ToolUtil.showShortToast(this, shortMessage);
					}else{
						getAddMrnber(contactList, contactLists);
					}
				}
			}
		}
	}

	/**
	 * Invites each picked JID into the room, makes them room owners, pushes refreshes over XMPP,
	 * then appends them to the grid and recounts. contactLists is read by the same index as
	 * contactList, so it needs at least as many entries.
	 */
	public void getAddMrnber(List<String> contactList,List<String> contactLists){
	
		for (int i = 0; i < contactList.size(); i++) {
			// The room name has "[" stripped before use with the XMPP service calls.
			xmppService.PullToMuc(chatroom.getName().replace("[", ""), contactList.get(i));
			// The parallel lists are extended here even when nothing ends up shown, so the next
			// picker excludes these JIDs.
			jidListArray.add(contactList.get(i));
			nickNameListArray.add(contactLists.get(i));
		}

		if (contactList.size() > 0) {//授予被邀请成员群主权限
			xmppService.GrantToMucOwner(chatroom.getName().replace("[", ""), contactList);
		}
		if (contactList.size() != 0) {
			String showText = "已成功邀请对方加入群聊";
			ToolUtil.showShortToast(this,showText);
			// After inviting, the member list is requested again and a group update presence is
			// sent for this room.
			xmppService.GetMucMembers(chatroom.getName().replace("[", ""));
			xmppService.getSmack().sendGroupUpdatePresence(jid);
		
			// New cells take their names from getDb, so a JID unknown to the chat-room contact
			// table shows an empty name.
			for (int i = 0; i < contactList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String userimage = contactList.get(i);
				map.put("image_url", userimage);
				map.put("name_tv", getDb(contactList.get(i)));
				data.add(map);
			}
			if (chatroom.getMaxUsers().equals("0")) {
				chat_room_num_tv.setText("[" + data.size() + "]");
			} else {
				chat_room_num_tv.setText("[" + data.size() + "/" + chatroom.getMaxUsers() + "]");
			}
			chat_room_min_tv.setText("[" + data.size() + "]");
			// The adapter is rebuilt over the grown data list rather than notified of the change.
			adapter = new ChatRoomMenberAdapter(this, data);
			chat_room_menber_gv.setAdapter(adapter);
		}
	}
	
	// 群名称修改
	void renameRosterItemDialog(final String JID, final String userName) {
		// 定义并弹出该对话框
		editTextDialog(R.string.RenameEntry_title_group,
				getString(R.string.RenameEntry_summ, userName), userName,
				new EditOk() {
					public void ok(String result) {
						// Nothing happens unless the service is bound and authenticated.
						if (isConnected() != false) {
							// Only a name that differs from the current one (after trimming) is
							// sent: the toast comes first, then the rename, a group presence, a
							// refresh of the user's rooms, and the label update.
							if (!userName.equals(result.trim())) {
								String showText = "群名称修改成功";
								ToolUtil.showShortToast(ChatRoomMemberDataActivity.this,showText);
								xmppService.getSmack()
										.getMUCManager()
										.renameRoom(JID, result);
								xmppService.getSmack().sendGroupUpdatePresence(
										JID);
								xmppService.getSmack().getMUCManager()
										.GetMyMucs();
                                chat_room_name_tv.setText(result);
							}
						}
					}
				});
	}
	// 群公告修改
	void modifyRoomDescriptionDialog(final String JID, final String userName) {
		// 定义并弹出该对话框
		editTextDialog(R.string.RenameEntry_group_notice, "", userName,
				new EditOk() {
					public void ok(String result) {
						if (isConnected() != false) {
							// Same flow as renaming, but for the room description.
							if (!userName.equals(result.trim())) {
								String showText = "群公共修改成功";
								ToolUtil.showShortToast(ChatRoomMemberDataActivity.this,showText);
								xmppService.getSmack()
										.getMUCManager()
										.modifyRoomDescription(JID, result);
								xmppService.getSmack().sendGroupUpdatePresence(
										JID);
								xmppService.getSmack().getMUCManager()
										.GetMyMucs();
                                group_notice_tv.setText(result);
							}
						}
					}
				});
	}
	
	@Override
	protected boolean isConnected() {
		// Connected means the XMPP service is bound and reports an authenticated session.
		return true && xmppService != null && xmppService.isAuthenticated();
	}

	// 就是一个对话框
	private void editTextDialog(int titleId, CharSequence message,
			String text, final EditOk editOk) {
		// Builds a single-line edit dialog prefilled with text; OK hands the trimmed input to
		// editOk only if it is non-empty, so blank input is dropped silently, and Cancel does
		// nothing.
		View layout = getLayoutInflater().inflate(R.layout.edittext_dialog,
				null);
		TextView t = (TextView) layout.findViewById(R.id.text);
		t.setText(message);
		final EditText input = (EditText) layout.findViewById(R.id.editText);
		input.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		input.setText(text);
		new AlertDialog.Builder(this)
				.setTitle(titleId)
				.setView(layout)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String text = input.getText().toString().trim();
								if (text.length() != 0)
									editOk.ok(text);
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.create().show();
	}

	// 点击群成员查看详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i=new Intent(this, ShowFriendInfoActivity.class);
		// position indexes data directly because the grid's adapter was built from that same list
		// in the same order.
		String userJid=data.get(position).get("image_url")+"";
		i.putExtra("jid",userJid);
		i.putExtra("alias", data.get(position).get("name_tv")+"");
		i.putExtra("lastMsg", "");
		i.putExtra("add", false);
		startActivity(i);
	}

	/**
	 * Asks for confirmation, then removes this room's stored chat log through the service and
	 * reports success with the room's display name.
	 */
	private void showRemoveChatLoDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.remove_all_chat_log)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// When the service is not bound, OK closes the dialog without
								// clearing anything.
								if (xmppService != null) {
									xmppService.removeMUCChatLog(chatroom.getJid());
									ToolUtil.showLongToast(
											ChatRoomMemberDataActivity.this,
											getString(R.string.toast_remove_all_chat_log_succeed,chatroom.getNaturalName()));
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * On confirmation and a live connection, sends a group update presence, leaves the room by its
	 * name with "[" stripped, and finishes with RESULT_OK and the caller's "id" echoed. Without a
	 * connection the dialog just closes.
	 */
	void exitChatRoomDialog(final String JID, final String name, final String naturalName) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.exit_groupchat_title)
				.setMessage(
						getString(R.string.exit_groupchat_text, naturalName))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (ChatRoomMemberDataActivity.this != null) {
									if (isConnected() != false) {
										xmppService.getSmack().sendGroupUpdatePresence(JID);
										xmppService.ExitMuc(name.replace("[", ""));
										String showText = "已退出该群";
										ToolUtil.showShortToast(ChatRoomMemberDataActivity.this,showText);
										// The launching intent is reused as the result so the
										// caller gets its own extras back together with "id".
										Intent intent = getIntent();
										intent.putExtra("id",getIntent().getIntExtra("id", 0));
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
							}
						})
				.setNegativeButton(android.R.string.no, null).create().show();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_show_room_menber_info);
	}

}
