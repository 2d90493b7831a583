/*
 * Shows one list that mixes one-to-one chats, group chats and system messages, taken from
 * HomeMyCircleAdapter and re-queried on every resume. A tap routes by the row's jid and group
 * name. A jid containing "@" opens ChatActivity. Any other row with a group name is marked read,
 * then either opens AddFriendActivity (group name "-8888881") or shows a detail dialog through
 * SystemMessageHelper. A long press shows a contact bar or a system-message bar for the row.
 */
package cn.sytalor.dc.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseGuestureActivity;
import cn.sytalor.dc.activity.customerManagement.AddFriendActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.adapter.HomeMyCircleAdapter;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.util.SystemMessageHelper;
import cn.sytalor.dc.util.TimeUtil;

import roboguice.inject.InjectView;

public class MyMessageActivity extends BaseGuestureActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    public static final String TAG = "MyMessageActivity";

    @InjectView(R.id.mycricle_listview)
    ListView mycricleListView;

    /**
     * Built in onCreate with both group chats and system messages switched on, so rows of all
     * three kinds come from this one adapter; it is null before onCreate runs.
     */
    HomeMyCircleAdapter myCircleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        setTitle(R.string.toolsbar_my_message);


        // 初始化联系人列表
        myCircleAdapter = new HomeMyCircleAdapter(this, null, null);
        myCircleAdapter.setIncludeGroupChat(true);
        myCircleAdapter.setIncludeSystemMessage(true);
        mycricleListView.setAdapter(myCircleAdapter);

        mycricleListView.setOnItemClickListener(this);
        mycricleListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.message_layout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-querying here lets read marks and new messages appear when the user returns from
        // ChatActivity, AddFriendActivity or a dialog.
        refreshList();
    }

    /**
     * Returns the value of requery(), or 0 when the adapter has not been created yet.
     */
    public int refreshList() {
        int rtn = 0;
        if (myCircleAdapter != null) {
            rtn = myCircleAdapter.requery();
        }
        return rtn;
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (parent.getAdapter() == myCircleAdapter) {
            Contact contact = myCircleAdapter.getItem(position);
            // A system-message row has a non-empty group name and a jid without "@". The second
            // test is the exact opposite on "@", so at most one bar shows. A row with no "@" and
            // an empty group name shows nothing.
            if (!TextUtils.isEmpty(contact.getGroupName()) && contact.getJid().indexOf("@") == -1) {
                String msgId = contact.getJid();
                String groupName = contact.getGroupName();
                String serviceId = contact.getServiceId();
                SystemMessageHelper.showSystemMessageBar(this, view, msgId, groupName, serviceId);
            }
            if (contact.getJid().indexOf("@") != -1) {
                SystemMessageHelper.showContactMessageBar(this, view, contact.getJid());
            }
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        Contact contact = myCircleAdapter.getItem(position);
        // The "@" test comes first, so a chat row that also has a group name still opens the chat
        // window, not a dialog.
        if (contact.getJid().indexOf("@") != -1) {
            // 跳转聊天界面
            startChat(myCircleAdapter, position);
        } else if (!TextUtils.isEmpty(contact.getGroupName())) {
            String msgId = contact.getJid();
            // The row is marked read before the group-name branches, so every non-chat row with a
            // group name is marked read, including the friend-request row.
            SystemMessageHelper.markReaded(this, msgId);// 标记已读
            if (contact.getGroupName().equals(String.valueOf(1000004))) {
                showMessage(myCircleAdapter, position);
            } else if (contact.getGroupName().equals(String.valueOf(1000005))) {
                showMessage(myCircleAdapter, position);
            } else if (contact.getGroupName().equals(String.valueOf(-8888881))) {
                // For this group name, the status-message field carries the tag id and the
                // last-message field carries the subscribe text passed to AddFriendActivity.
                String tagId = contact.getStatusMessage();
                Intent intent = new Intent(MyMessageActivity.this, AddFriendActivity.class);
                intent.putExtra("tagId", tagId);
                intent.putExtra("subscribe", contact.getLastMessage());
                intent.putExtra("isRequestAdd", true);
                startActivity(intent);
            }
            else {
                showMessage(myCircleAdapter, position);
            }
        }
    }

    /**
     * 跳转聊天界面
     *
     * @param position
     */
    private void startChat(HomeMyCircleAdapter adapter, int position) {
        String jid = adapter.getItem(position).getJid();
        // A jid without "@conference." is treated as a one-to-one chat; any jid containing it
        // opens the group window instead.
        if (jid.indexOf("@conference.") == -1) {// 普通会话

            String userName = adapter.getItem(position).getAlias();
            String avatarUrl = adapter.getItem(position).getAvatar();
            String serviceId = adapter.getItem(position).getServiceId();
            String serviceType = adapter.getItem(position).getServiceType();

            Intent chatIntent = new Intent(this, ChatActivity.class);
            Uri userNameUri = Uri.parse(jid);
            chatIntent.setData(userNameUri);
            chatIntent.putExtra("alias", userName);
            chatIntent.putExtra("avatar", avatarUrl);
            // Missing service fields are sent as the literal string "null", never as a null extra.
            // "service_status" "1" is added only when both the id and the type exist.
            chatIntent.putExtra("service_id", serviceId == null ? "null" : serviceId);
            chatIntent.putExtra("service_type", serviceType == null ? "null" : serviceType);
            Log.e("serviceId:::",String.valueOf(serviceId));
            Log.e("serviceType:::",String.valueOf(serviceType));
            if (serviceId != null && serviceType != null) {
                chatIntent.putExtra("service_status", "1");
            }
            // 打开单聊窗口
            startActivity(chatIntent);
        } else {// 群会话
            String naturalName = adapter.getItem(position).getAlias();
            // In the group branch, the row's group name becomes "chatRoomName", next to
            // "fromGroupChat" true.
            String name = adapter.getItem(position).getGroupName();
            String serviceId = adapter.getItem(position).getServiceId();
            String serviceType = adapter.getItem(position).getServiceType();
            Intent chatIntent = new Intent(this, ChatActivity.class);
            Uri chatRoomUri = Uri.parse(jid);
            chatIntent.setData(chatRoomUri);
            chatIntent.putExtra("alias", naturalName);
            chatIntent.putExtra("fromGroupChat", true);
            chatIntent.putExtra("chatRoomName", name);
            chatIntent.putExtra("service_id", serviceId == null ? "null" : serviceId);
            chatIntent.putExtra("service_type", serviceType == null ? "null" : serviceType);
            Log.e("serviceId:::",String.valueOf(serviceId));
            Log.e("serviceType:::",String.valueOf(serviceType));
            if (serviceId != null && serviceType != null) {
                chatIntent.putExtra("service_status", "1");
            }
            // 打开群聊窗口
            startActivity(chatIntent);
        }
    }

    private void showMessage(HomeMyCircleAdapter adapter, int position) {
        showMessage(adapter, position, null, null);
    }

    /**
     * The date stays empty unless lastDate is positive. For group names "1000004" and "1000005"
     * the dialog body is the status message; for all other rows it is the last message. The
     * two-argument overload passes a null button text and listener.
     */
    private void showMessage(HomeMyCircleAdapter adapter, int position, String btnText, View.OnClickListener onClickListener) {
        String date = "";
        Contact contact = adapter.getItem(position);
        if (contact.getLastDate() > 0) {
            date = TimeUtil.getChatTime(adapter.getItem(position)
                    .getLastDate());
        }
        if (contact.getGroupName().equals(String.valueOf(1000004)) || contact.getGroupName().equals(String.valueOf(1000005))) {
            SystemMessageHelper.showDetailDialog(MyMessageActivity.this, contact.getAlias(), date, contact.getStatusMessage(), btnText, onClickListener);
        } else {
            SystemMessageHelper.showDetailDialog(MyMessageActivity.this, contact.getAlias(), date, contact.getLastMessage(), btnText, onClickListener);
        }
    }

}
