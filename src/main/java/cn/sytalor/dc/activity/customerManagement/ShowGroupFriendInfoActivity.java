/*
 * Shows a group chat's details: header fields come from a ChatRoom passed in the launching intent,
 * and a grid of member avatars and nicknames is filled from one HTTP request per member jid.
 * onCreate reads the intent extras, fills the header, then fires the requests. Each reply reaches
 * onPlatformExecuted, which appends a row to data and bumps count, and onPlatformFinishAll builds
 * the grid adapter only once count equals the number of jids. The message checkbox stores a
 * per-jid flag through XmppUtil, and the exit button asks for confirmation before leaving the room
 * through the bound XMPP service.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.ChatRoomMenberAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.ViewUserInfo;
import cn.sytalor.dc.platform.bean.ChatRoom;
import cn.sytalor.dc.util.ChatRoomAvatarHelper;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.xmpp.XmppUtil;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.inject.InjectView;

public class ShowGroupFriendInfoActivity extends XmppBaseActivity implements PlatformExecuteListener {
    private String jid;
    @InjectView(R.id.avatar)
    ImageView avatarIv;
    @InjectView(R.id.name)
    TextView nameTv;
    @InjectView(R.id.creat_time_id)
    TextView tvCreateTimeText;
    @InjectView(R.id.info)
    TextView infoTv;
    @InjectView(R.id.chat_room_num_tv)
    TextView tvChatRoomMaxNum;
    @InjectView(R.id.chat_room_min_tv)
    TextView tvGroupNumberNum;
    @InjectView(R.id.add_text_id)
    EditText etPublicContent;
    @InjectView(R.id.reset_remark_layout_id)
    RelativeLayout resetRemarkLayout;
    @InjectView(R.id.clear_chat_logs_layout_id)
    RelativeLayout removeAllChatLogBtn;
    @InjectView(R.id.exit_group_btn_id)
    TextView tvExitGroupBtn;
    @InjectView(R.id.is_receive_message_id)
    CheckBox isReceiveMessage;
    @InjectView(R.id.add_user_tv)
    TextView tvAddNewUserBtn;
    @InjectView(R.id.chat_room_menber_gv)
    GridView mGridViewNumber;
    ChatRoomMenberAdapter adapter;
    /**
     * ChatRoom实例
     */
    ChatRoom chatroom;
    /**
     * 群成员Jid列表
     */
    private String[] jidArray;
    /**
     * Request type tag, passed to httpPost and compared in both platform callbacks to pick out
     * this screen's member lookups.
     */
    private final String GET_VIEW_USER_INFO = "getViewUserInfo";
    /**
     * Grid rows, one map per successful reply with "avtarUrl" and "nickName" keys, in the order
     * replies are handled rather than jid order.
     */
    ArrayList<HashMap<String, Object>> data;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent;
        // The no-argument override routes through XmppBaseActivity.setContentView(int), so
        // RoboGuice fills the injected views and the status bar exists before initListener uses
        // them.
        setContentView();
        setTitle(R.string.view_contact_info);
        initListener();
        // Created before any request goes out, so onPlatformExecuted always has a list to append
        // to.
        data = new ArrayList<HashMap<String, Object>>();
        if ((intent = getIntent()) != null)
        {
            jid = intent.getStringExtra("jid");
            // The extra key "chatNmae" is used as it stands; it carries the member jids.
            jidArray = intent.getStringArrayExtra("chatNmae");
            Bundle bundle = intent.getExtras();
            // The chatroom extra must be present, because initViews dereferences it without a null
            // check.
            chatroom = (ChatRoom) bundle.get("chatroom");
        }
        // Runs after the extras are read because it needs chatroom.
        initViews();
        getViewUserInfo(jidArray);
    }

    /**
     * 获取群成员信息
     * @param jidArray 群成员的Jid列表
     */
    public void getViewUserInfo(String[] jidArray) {
        // A null or empty array sends no requests, so the grid gets no adapter.
        if (jidArray != null && jidArray.length > 0) {
            for (int i = 0; i < jidArray.length; i++) {
                // Keeps the text before the first "@", e.g. "u1001@host/res" gives "u1001". A jid
                // without "@" makes indexOf return -1 and substring throw.
                String userAccount = jidArray[i].substring(0, jidArray[i].indexOf("@"));
                // A new client is made per request with this as both context and listener, so
                // every reply comes back to onPlatformExecuted.
                AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, false, null);
                clientUtils.httpPost(GET_VIEW_USER_INFO, "/uums/servlet/viewUserInfoServlet",
                        new ViewUserInfo(userAccount));
            }
        }
    }

    private void initViews()
    {
        nameTv.setText(chatroom.getNaturalName());
        tvCreateTimeText.setText(this.getApplicationContext().getResources().getString(R.string.create_date_tip, chatroom.getCreationDate()));
        // With 5 occupants and a maximum of 20, this shows "[5/20]".
        tvChatRoomMaxNum.setText("["+ chatroom.getOccupantsCount() + "/" +chatroom.getMaxUsers()+ "]");
        tvGroupNumberNum.setText("["+chatroom.getOccupantsCount() + "]");
        // Falls back to the bundled group icon when no avatar bitmap is returned for the room jid.
        Bitmap bmp = ChatRoomAvatarHelper.getAvatar(this, chatroom.getJid(),true);
        if (bmp != null)
        {
            avatarIv.setImageBitmap(bmp);
        }
        else
        {
            avatarIv.setImageResource(R.drawable.groupchat_ico);
        }
    }

    private void initListener()
    {
        // The checked state is saved against the room jid, true when checked and false when
        // unchecked.
        isReceiveMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    XmppUtil.saveNewMessage(jid, true);

                }
                else
                {
                    XmppUtil.saveNewMessage(jid, false);
                }

            }
        });

        // All four views route to onClick, but only the exit button is handled there; the other
        // clicks go only to super.onClick.
        resetRemarkLayout.setOnClickListener(this);
        removeAllChatLogBtn.setOnClickListener(this);
        tvExitGroupBtn.setOnClickListener(this);
        tvAddNewUserBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.exit_group_btn_id:
                // The room name is what ExitMuc receives; the natural name is only shown in the
                // dialog text.
                exitChatRoomDialog(chatroom.getName(), chatroom.getNaturalName());
                break;
        }
    }

    /**
     * 退出群聊
     */
    void exitChatRoomDialog(final String name, final String naturalName) {

        new AlertDialog.Builder(this).setTitle(R.string.exit_groupchat_title)
                .setMessage(getString(R.string.exit_groupchat_text, naturalName))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // When the service is unbound or not authenticated, tapping yes
                                // just closes the dialog without leaving the room.
                                if (isConnected())
                                    getService().ExitMuc(name);

                            }
                        })
                .setNegativeButton(android.R.string.no, null).create().show();
    }


    @Override
    protected void setContentView()
    {
        setContentView(R.layout.show_group_friend_info_layout);

    }
    /**
     * Counts every executed callback, success or failure, so it can be compared with the jid
     * count.
     */
    int count = 0;

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
        // A failed reply or another request type adds no row but still increments count below.
        if (isSuccess && type.equals(GET_VIEW_USER_INFO)){
            HashMap<String, Object> map = new HashMap<String, Object>();
            ViewUserInfo.ViewUserInfoResponse rsp = (ViewUserInfo.ViewUserInfoResponse) GsonUtil.json2bean(result, ViewUserInfo.ViewUserInfoResponse.class);
            String avtarUrl = rsp.getImagePath();
            String nickName = rsp.getNickName();
            map.put("avtarUrl",avtarUrl);
            map.put("nickName",nickName);
            data.add(map);
        }
        // With 3 jids and one failure, data holds 2 rows while count reaches 3, so the grid shows
        // 2 members.
        count++;
    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

    @Override
    public void onPlatformFinishAll(String type) {
        // A finish callback seen before all replies are counted does nothing; with 3 jids, only
        // the one seen after the third reply fills the grid.
        if (type.equals(GET_VIEW_USER_INFO) && count == jidArray.length){
            adapter = new ChatRoomMenberAdapter(ShowGroupFriendInfoActivity.this,data);
            mGridViewNumber.setAdapter(adapter);
        }
    }
}
