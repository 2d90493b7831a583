/*
 * Shows one contact's profile and the roster actions for it. onCreate reads jid, alias and
 * groupName from the intent before initListener and searchFriend, which both need jid.
 * searchFriend posts a profile lookup by the account part of jid; its callback fills the views on
 * the UI thread and checks the local contact table to turn the action button into add-friend or
 * delete-friend. The rename, group-move, clear-log and add/delete dialogs call the XMPP service
 * only when their checks pass. Rename and move update aliasTv and the groupName field, so later
 * dialogs start from the new values.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.GroupProvider;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.ViewUserInfo;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.AvatarHelper;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.GroupNameView;
import cn.sytalor.dc.xmpp.XmppUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ShowFriendInfoActivity extends XmppBaseActivity {

    @InjectView(R.id.realName)
    TextView realNameTv;
    @InjectView(R.id.sex)
    TextView sexTv;
    @InjectView(R.id.birthday)
    TextView birthdayTv;
    @InjectView(R.id.name)
    TextView nameTv;
    @InjectView(R.id.avatar)
    ImageView avatarIv;
    @InjectView(R.id.alias)
    TextView aliasTv;
    @InjectView(R.id.info)
    TextView infoTv;
    @InjectView(R.id.phone)
    TextView phoneTv;
    @InjectView(R.id.email)
    TextView emailTv;
    /* 设置点击按钮是否接受对方消息 */
    @InjectView(R.id.is_receive_message_id)
    CheckBox isReceiveMessage;
    @InjectView(R.id.is_show_layout_id)
    RelativeLayout isShowLayoutInfoLayout;
    // 重命名
    @InjectView(R.id.reset_remark_layout_id)
    RelativeLayout resetRemarkLayout;
    // 加入分组
    @InjectView(R.id.move_group_layout_id)
    RelativeLayout moveGroupLayout;
    // 清空聊天记录
    @InjectView(R.id.clear_chat_logs_layout_id)
    RelativeLayout removeAllChatLogBtn;
    // 添加刪除好友
    @InjectView(R.id.delete_or_add_friend_btn_id)
    TextView tvDeleteOrAddFriendText;
    // 设置按钮字
    @InjectView(R.id.delete_or_add_friend_btn_id)
    TextView tvSettingTextOnBtn;
    @InjectView(R.id.contact_info_container)
    LinearLayout contactInfoContainer;

    /**
     * The contact's current group. It starts from the intent's groupName extra and is replaced
     * after a successful move. It is passed as the preselected group to the move dialog and as the
     * group for addRosterItem.
     */
    private String groupName;
    /**
     * Alias from the intent. searchFriend shows it wrapped in parentheses, and it is also used in
     * the chat-log toast, the delete dialog and addRosterItem.
     */
    private String alias;
    private String lastMsg;
    private String jid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        setTitle(R.string.view_contact_info);
        Intent intent = getIntent();
        // jid must be read before initListener, which uses it for the mute checkbox, and before
        // searchFriend, which derives the account from it.
        jid = intent.getStringExtra("jid");
        alias = intent.getStringExtra("alias");
        lastMsg = intent.getStringExtra("lastMsg");
        groupName = intent.getStringExtra("groupName");
        initListener();
        // 设置为从自己好友列表中进入
        intent.putExtra("add", false);
        searchFriend();
    }

    /***
     * 设置控件监听
     */
    private void initListener() {
        /* 是否屏蔽接受对方的消息 */
        isReceiveMessage.setChecked(XmppUtil.isOpenNewMessage(jid));
        // The box's starting state is set from XmppUtil.isOpenNewMessage before this listener is
        // attached, so that initial setChecked does not trigger a save. Each later toggle is
        // stored at once through saveNewMessage for this jid.
        isReceiveMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    XmppUtil.saveNewMessage(jid, true);
                } else {
                    XmppUtil.saveNewMessage(jid, false);
                }
            }
        });
        // 重命名
        resetRemarkLayout.setOnClickListener(this);
        // 清楚聊天记录
        removeAllChatLogBtn.setOnClickListener(this);
        // 移动分组
        moveGroupLayout.setOnClickListener(this);
        // 清楚聊天记录
        removeAllChatLogBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reset_remark_layout_id:
                // 去掉备注两边的括号
                String aliasName = aliasTv.getText() + "";
                // Strips the first and last character when the alias is shown wrapped as
                // "(alias)", the format set by searchFriend and the rename callback. Other text is
                // used as it is.
                String temp = aliasName.length() >= 2 && aliasName.startsWith("(") && aliasName.endsWith(")")
                        ? aliasName.substring(1, aliasName.length() - 1) : aliasName;
                renameRosterItemDialog(jid, temp);
                break;
            // 移动分组
            case R.id.move_group_layout_id:
                // Passes the groupName field, which updateGetGroupName changes after a move, so
                // the dialog preselects the contact's latest group.
                moveRosterItemToGroupDialog(jid, groupName);
                break;
            // 清除聊天记录
            case R.id.clear_chat_logs_layout_id:
                showRemoveChatLoDialog();
                break;
        }
    }

    /***
     * 修改备注的输入对话框
     */
    private void editTextDialog(int titleId, CharSequence message, String text, EditOk ok) {
        // Shared input dialog: a message above a single-line field prefilled with text. OK trims
        // the input and hands it to ok; Cancel does nothing.
        View layout = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        TextView messageView = (TextView) layout.findViewById(R.id.text);
        messageView.setText(message);
        final EditText input = (EditText) layout.findViewById(R.id.editText);
        input.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        input.setText(text);
        new AlertDialog.Builder(this).setTitle(titleId).setView(layout).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = input.getText().toString().trim();
                // An empty or all-space entry falls back to the nickname shown in nameTv, so ok
                // never receives an empty string unless nameTv is empty too.
                if (newName.length() == 0) {
                    newName = nameTv.getText().toString();
                }
                ok.ok(newName);
            }
        }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    private void renameRosterItemDialog(String JID, String userName) {
        editTextDialog(R.string.RenameEntry_title, getString(R.string.RenameEntry_summ, userName), userName, new EditOk() {
            @Override
            public void ok(String result) {
                // Nothing is sent when offline or when the new text equals the current alias, for
                // example when the prefilled text is left unchanged; the dialog just closes.
                // Otherwise the label is rewritten in the "(alias)" form that the strip in onClick
                // expects.
                if (isConnected() && !userName.equals(result.trim())) {
                    String showText = "备注名称修改成功";
                    ToolUtil.showShortToast(ShowFriendInfoActivity.this, showText);
                    getService().renameRosterItem(JID, result);
                    aliasTv.setText("(" + result + ")");
                }
            }
        });
    }

    /***
     * 移动分组
     */
    void moveRosterItemToGroupDialog(final String jabberID, final String groupName) {
        // Builds a group picker over getRosterGroups, which omits the customer-service group, and
        // preselects the current group when there is one.
        View group = getLayoutInflater().inflate(R.layout.move_roster_entry_to_group_view, null);

        final GroupNameView gv = (GroupNameView) group.findViewById(R.id.moverosterentrytogroupview_gv);
        gv.setGroupList(getRosterGroups());
        /* 设置当前的分组 */
        if (groupName != null) {
            gv.SetSelectGroup(groupName);
        }

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.change_group_title).setView(group).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MyLog.debug("", "new group: " + gv.getGroupName());
                        /* 如果原来的分组为不为null 新的分组名字不能等于原来的分组名字 */
                        if (groupName != null) {
                            if (groupName.equals(gv.getGroupName())) {
                                ToolUtil.showShortToast(ShowFriendInfoActivity.this, R.string.toast_group_not_change);
                                return;
                            } else {
                                /* 客户服务不让移动 */
                                if (gv.getGroupName().equals(GroupProvider.GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE)) {
                                    String showText = "不能将好友移至我的客服";
                                    ToolUtil.showShortToast(ShowFriendInfoActivity.this, showText);
                                    return;
                                }
                            }
                        }

                        // An empty selection or an offline connection drops the move without a
                        // message. On success the field is updated before the roster call, so
                        // later dialogs preselect the new group.
                        if (!TextUtils.isEmpty(gv.getGroupName()) && isConnected()) {
                            String showText = "移动分组成功";
                            ToolUtil.showShortToast(ShowFriendInfoActivity.this, showText);
                            updateGetGroupName(gv.getGroupName());
                            xmppService.moveRosterItemToGroup(jabberID, gv.getGroupName());
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }

    private void updateGetGroupName(String groupName) {
        this.groupName = groupName;
    }

    /***
     * 移动到分组
     */
    public List<String> getRosterGroups() {
        List<String> list = new ArrayList<String>();
        // Rows are sorted by _id, so the picker lists groups in that order.
        Cursor cursor = getContentResolver().query(GroupProvider.CONTENT_URI, ContactListFragment.GROUPS_QUERY, null, null, "_id");
        int idx = cursor.getColumnIndex("group_name");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            /* 不列出我的客服分组 */
            if (!cursor.getString(idx).equals(GroupProvider.GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE)) {
                list.add(cursor.getString(idx));
            }
        }
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned after the cursor is closed.
        cursor.close();
        return list;
    }

    /***
     * 清空聊天记录
     */
    private void showRemoveChatLoDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.remove_all_chat_log).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With no service bound, OK just closes the dialog without clearing
                        // anything or showing a toast.
                        if (xmppService != null) {
                            xmppService.removeRosterChatLog(jid);
                            ToolUtil.showLongToast(ShowFriendInfoActivity.this, getString(R.string.toast_remove_all_chat_log_succeed, alias));
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    // 加载数据
    private void searchFriend() {
        // Created on the calling thread, which is the UI thread since onCreate calls this. The
        // posted Runnable can therefore touch views even if the HTTP result arrives on another
        // thread.
        final Handler handler = new Handler();
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this);
        try {
            // For "user1@host" the account is "user1". A jid without "@" makes indexOf return -1
            // and substring throw, so the catch branch posts the whole jid and shows the alias
            // without parentheses. A null jid also lands in the catch branch.
            String userAccount = jid.substring(0, jid.indexOf("@"));
            clientUtils.httpPost(null, "/uums/servlet/viewUserInfoServlet", new ViewUserInfo(userAccount));
            aliasTv.setText("(" + alias + ")");
        } catch (Exception e) {
            String userAccount = jid;
            clientUtils.httpPost(null, "/uums/servlet/viewUserInfoServlet", new ViewUserInfo(userAccount));
            aliasTv.setText(alias);
        }
        // A result with isSuccess false is ignored without any message. A reply that parses but is
        // not ok shows its reason as a toast instead.
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    final ViewUserInfo.ViewUserInfoResponse rsp = (ViewUserInfo.ViewUserInfoResponse) GsonUtil.json2bean(json,
                            ViewUserInfo.ViewUserInfoResponse.class);
                    if (rsp.isOk()) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                realNameTv.setText(rsp.getUserName());
                                nameTv.setText(rsp.getNickName());
                                infoTv.setText(rsp.getUserAccount());
                                phoneTv.setText(rsp.getUserAccount());
                                birthdayTv.setText(rsp.getBirthday());
                                emailTv.setText(rsp.getEmail());
                                // Sex codes: "1" shows 男, "2" shows 女, and anything else,
                                // including null, shows blank.
                                if ("1".equals(rsp.getSex())) {
                                    sexTv.setText("男");
                                } else if ("2".equals(rsp.getSex())) {
                                    sexTv.setText("女");
                                } else {
                                    sexTv.setText("");
                                }
                                if (!TextUtils.isEmpty(rsp.getImagePath())) {
                                    // The round image is loaded only when a path is present, but
                                    // AvatarHelper.updateAvatar below receives the path either
                                    // way.
                                    avatarIv.setTag(R.string.app_health_records, rsp.getImagePath());
                                    PhotoUtils.showImageRound(avatarIv, rsp.getImagePath());
                                }
                                // The info block becomes visible only after a successful ok reply
                                // has filled it.
                                contactInfoContainer.setVisibility(View.VISIBLE);

                                AvatarHelper.updateAvatar(ShowFriendInfoActivity.this, jid, rsp.getImagePath());

                                // 如果不是我的好友,就添加按钮加为好友
                                if (!checkIsMyFriend()) {
                                    // 如果搜索的时候自己搜索自己,把设置btn隐藏
                                    String alias = SharedPreferenceUtil.getString("NICKNAME", "");
                                    // If the stored NICKNAME preference matches the fetched
                                    // nickname, the profile is treated as the user's own, and both
                                    // the action button and the settings block are hidden.
                                    if (alias.equals(rsp.getNickName())) {
                                        // 按钮设置
                                        tvSettingTextOnBtn.setVisibility(View.GONE);
                                        // 按钮上边的那个布局也隐藏
                                        isShowLayoutInfoLayout.setVisibility(View.GONE);
                                    } else {
                                        // Non-friends never see the settings block, and the button
                                        // becomes an add-friend request.
                                        isShowLayoutInfoLayout.setVisibility(View.GONE);
                                        // 把文本设置为加好友
                                        tvSettingTextOnBtn.setText("加为好友");
                                        tvSettingTextOnBtn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                String userName = "";
                                                // 如果先前网络请求拿到的nickName为空.就用userName
                                                if (!TextUtils.isEmpty(rsp.getNickName())) {
                                                    // The name in the dialog hint is the nickname if
                                                    // present, otherwise the real name.
                                                    userName = rsp.getNickName();
                                                }
                                                else if (!TextUtils.isEmpty(rsp.getUserName())) {
                                                    userName = rsp.getUserName();
                                                }
                                                showDialogMethod(userName);
                                            }
                                        });
                                    }
                                }
                                // 如果通过搜索已经在自己的好友列表时
                                else {
                                    // For a contact already in the local table, the settings block
                                    // shows and the button deletes the contact. This branch uses
                                    // the alias field from the intent, because the local alias
                                    // declared above is scoped to the other branch.
                                    isShowLayoutInfoLayout.setVisibility(View.VISIBLE);
                                    tvSettingTextOnBtn.setText("删除好友");
                                    tvSettingTextOnBtn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            removeRosterItemDialog(jid, alias);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // A reply that is not ok keeps the info container hidden and shows the
                        // server's reason.
                        String showText = rsp.getReason();
                        ToolUtil.showShortToast(ShowFriendInfoActivity.this, showText);
                    }
                }
            }
        });
    }

    /***
     * 添加为好友的dialog
     */
    private void showDialogMethod(final String name) {
        // Asks for a verification message. The hint is only a suggestion, so the user must type
        // something; otherwise OK closes the dialog and no request is sent.
        final View layout = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        TextView tvNickName = (TextView) layout.findViewById(R.id.text);
        tvNickName.setText("验证信息:");
        final EditText input = (EditText) layout.findViewById(R.id.editText);
        input.setHint("我是" + name + ",请加我为好友");
        input.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请输入验证信息").setView(layout).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String subscribeInfo = input.getText().toString().trim();

                        if (subscribeInfo.length() != 0) {
                            // Offline shows a network toast, and an empty jid does nothing.
                            if (!isConnected()) {
                                ToolUtil.showShortToast(ShowFriendInfoActivity.this, R.string.net_error_tip);
                            } else if (!TextUtils.isEmpty(jid)) {
                                if (TextUtils.isEmpty(subscribeInfo)) {
                                    ToolUtil.showShortToast(ShowFriendInfoActivity.this, R.string.toast_fill_validate_info);
                                } else {
                                    // The roster entry is named with the intent's alias when
                                    // present, otherwise with the nickname shown in nameTv, and
                                    // goes into the current groupName. The screen closes as soon
                                    // as the request is sent.
                                    if (TextUtils.isEmpty(alias)) {
                                        xmppService.addRosterItem(jid, nameTv.getText().toString(), groupName, subscribeInfo);
                                    } else {
                                        xmppService.addRosterItem(jid, alias, groupName, subscribeInfo);
                                    }
                                    ToolUtil.showShortToast(ShowFriendInfoActivity.this, R.string.toast_add_info_be_send);
                                    finish();
                                }
                            }
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }

    /**
     * 删除Item
     */
    void removeRosterItemDialog(final String JID, String userName) {

        // Confirming while offline just closes the dialog with no change.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.deleteRosterItem_title)
                .setMessage(this.getString(R.string.deleteRosterItem_text, userName)).setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isConnected()) {
                                    getService().removeRosterItem(JID);
                                    ToolUtil.showShortToast(ShowFriendInfoActivity.this, "已删除该好友");
                                    // getIntent returns the intent this activity was started with,
                                    // including the "add" extra set in onCreate. The result
                                    // therefore carries those extras plus "id" (0 when absent),
                                    // and RESULT_OK tells the caller to refresh.
                                    Intent intentBack = getIntent();
                                    intentBack.putExtra("id", getIntent().getIntExtra("id", 0));
                                    // 返回状态给启动activity 告诉它状态已改变请刷新数据
                                    ShowFriendInfoActivity.this.setResult(RESULT_OK, intentBack);
                                    // 删除好友成功 直接退出页面
                                    ShowFriendInfoActivity.this.finish();
                                }
                            }
                        }).setNegativeButton(android.R.string.no, null).create();
        dialog.show();
    }

    private boolean checkIsMyFriend() {
        // Friendship is decided only by whether the local contact table has at least one row with
        // this exact jid.
        Cursor cursor = getContentResolver().query(ContactProvider.CONTENT_URI, null, "jid = ? ", new String[] { jid }, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /***
     * 重命名
     */
    public abstract class EditOk {
        /**
         * Callback for editTextDialog; ok receives the trimmed entry, or nameTv's text when the
         * entry was empty.
         */
        public abstract void ok(String result);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.show_friend_info_layout);
    }

}
