/*
 * Shows the user's group chat rooms in a list and offers room actions through a long-press popup.
 * The host must be MainActivity, because every action goes through its connection check and XMPP
 * service. Tapping a row opens ChatActivity for that room. A long press records the row position
 * in mLongPressId and shows a QuickAction; the chosen action id then picks a member view, rename,
 * add-friend or exit flow. Each of those reads the room's member map from the MUC manager or sends
 * room updates. refreshList requeries the adapter and reports the returned count to
 * OnUnreadCountChangeListener as the group-chat unread count.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.adapter.GroupChatRoomAdapter;
import cn.sytalor.dc.db.ChatRoomContactProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.platform.bean.ChatRoom;
import cn.sytalor.dc.platform.bean.MucMember;
import cn.sytalor.dc.util.ChatRoomAvatarHelper;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.ActionItem;
import cn.sytalor.dc.widget.QuickAction;

import java.util.Map;

import roboguice.inject.InjectView;

public class GroupChatListFragment extends BaseFragment {
    private static final String TAG = "GroupChatListFragment";

    /**
     * Set in onAttach and used for connection checks, the XMPP service and the content resolver;
     * the dialog callbacks test it for null before using it.
     */
    private MainActivity activity;

    /**
     * Optional; when it is null, refreshList still requeries and returns the count without
     * reporting it.
     */
    private OnUnreadCountChangeListener onUnreadCountChangeListener;

    @InjectView(R.id.groupchat_tree_view)
    ListView listView;

    @InjectView(R.id.empty)
    ImageView emptyView;

    public GroupChatRoomAdapter adapter;

    /**
     * This is a list position, not a row id; the quick-action callback reads it later to find the
     * room the chosen action applies to.
     */
    private int mLongPressId;


    public OnUnreadCountChangeListener getOnUnreadCountChangeListener() {
        return onUnreadCountChangeListener;
    }

    public void setOnUnreadCountChangeListener(
                    OnUnreadCountChangeListener onUnreadCountChangeListener) {
        this.onUnreadCountChangeListener = onUnreadCountChangeListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 实际就是MainActivity
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        RelativeLayout view =
                        (RelativeLayout) inflater.inflate(R.layout.groupchat_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // The adapter is created only here, after the views are injected, so refreshList returns 0
        // before this has run.
        registerListAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and the reported unread count are rebuilt each time the fragment resumes.
        refreshList();
    }

    private void initViews() {

        // ListView shows the empty image whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mLongPressId = position;
                // The popup is anchored to the row's avatar view; returning true consumes the long
                // press.
                showChildQuickActionBar(view.findViewById(R.id.avatar));
                return true;
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The room JID becomes the intent's data URI, the natural name becomes the "alias"
                // extra and the internal name becomes "chatRoomName".
                String jid = adapter.getItem(position).getJid();
                String naturalName = adapter.getItem(position).getNaturalName();

                String name = adapter.getItem(position).getName();
                Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                Uri chatRoomUri = Uri.parse(jid);
                chatIntent.setData(chatRoomUri);
                chatIntent.putExtra("alias", naturalName);// 群名字
                chatIntent.putExtra("fromGroupChat", true);
                chatIntent.putExtra("chatRoomName", name);
                // Both service extras hold the literal string "null", not a null value.
                chatIntent.putExtra("service_id", "null");
                chatIntent.putExtra("service_type", "null");
                startActivity(chatIntent);
            }
        });
    }

    private void showChildQuickActionBar(View view) {
        // Ids 0 to 3 given here are the cases of the switch below; any other id falls to default
        // and does nothing.
        final QuickAction quickAction = new QuickAction(getActivity(), 0);
        quickAction.addActionItem(new ActionItem(0, getString(R.string.view_groupchat_members)));
        quickAction.addActionItem(new ActionItem(1, getString(R.string.rename_groupchat)));
        quickAction.addActionItem(new ActionItem(2, getString(R.string.add_friend_to_groupchat)));
        quickAction.addActionItem(new ActionItem(3, getString(R.string.exit_groupchat_title)));

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // 对应群jid；
                String jid = adapter.getItem(mLongPressId).getJid();
                String name = adapter.getItem(mLongPressId).getName();
                String naturalName = adapter.getItem(mLongPressId).getNaturalName();

                if (activity == null)
                    return;

                // Every action needs the server connection; when offline only a toast appears and
                // no dialog or screen opens.
                if (!activity.isConnected()) {
                    ToolUtil.showShortToast(activity, R.string.conversation_net_error_label);
                    return;
                }
                switch (actionId) {
                    case 0:
                        showChatRoomMemberDialog(jid, naturalName);
                        break;
                    case 1:
                        renameChatRoomDialog(jid, name, naturalName);
                        break;
                    case 2:
                        showAddFriendToGroupChat(jid, name);// 添加好友
                        break;
                    case 3:
                        exitChatRoomDialog(jid, name, naturalName);
                        break;
                    default:
                        break;
                }
            }
        });
        quickAction.show(view);
    }

    /**
     * 打开添加好友到群的成员选择页面
     * 
     * @param jid
     */

    void showAddFriendToGroupChat(String jid, String roomName) {

        // When disconnected, nothing happens at all, not even a toast.
        if (activity.isConnected()) {
            Map<String, MucMember> mucMemberMap =
                            (Map) activity.xmppService.getSmack().getMUCManager().getMyRoomMemberMap()
                                            .get(jid);
            ChatRoom room =
                            (ChatRoom) activity.xmppService.getSmack().getMUCManager().getMyRoomMap().get(jid);

            // A room with no entry in the member map only produces a short toast.
            if (mucMemberMap == null) {
                ToolUtil.showShortToast(activity, "\u6682\u65f6\u65e0\u6cd5\u67e5\u770b\u7fa4\u6210\u5458");
            } else {
                // jidArray and nickname are parallel arrays: index i of both refers to the same
                // member, in the map's key-set order. For example, a map with 3 members gives two
                // arrays of length 3.
                String[] jidArray = new String[mucMemberMap.size()];
                // 群成员jid
                mucMemberMap.keySet().toArray(jidArray);
                // 群头像
                ChatRoomAvatarHelper.getAuatarUrl(activity, jid);
                // 群成员的名字
                String nickname[] = new String[mucMemberMap.size()];
                for (int i = 0; i < nickname.length; i++) {
                    // Names come from the local databases through getDb, not from MucMember. A
                    // member with no chat-room contact row therefore gets an empty name.
                    nickname[i] = getDb(jidArray[i]);
                }
                Intent intent = new Intent(activity, ClusterMemberActivity.class);
                // The selection screen gets the mode "add_select", the room's internal name and
                // JID, the member JIDs under "chatNmae" and the names under "name".
                intent.putExtra("type", "add_select");
                intent.putExtra("roomName", roomName);
                intent.putExtra("jid", jid);
                intent.putExtra("chatNmae", jidArray);
                intent.putExtra("name", nickname);
                startActivity(intent);
            }

        }

    }

    /**
     * Looks up a display name for a JID in two local tables. First it queries the chat-room
     * contact table and takes that row's alias. Only if that row exists does it query the contact
     * table, whose alias then replaces the first one. For example, a JID present in both tables
     * returns the contact-table alias. A JID present only in the contact table returns "", because
     * the second lookup is skipped when no chat-room row was found. Each cursor is closed before
     * the method moves on.
     */
    public String getDb(String jid) {
        String name = "";
        Cursor tempCursor =
                        activity.getContentResolver().query(ChatRoomContactProvider.CONTENT_URI,
                                        null, "jid=?", new String[] {jid}, null);
        Contact contact = null;

        if (tempCursor.moveToFirst()) {
            contact = new Contact();
            contact.setJid(jid);
            name =
                            tempCursor.getString(tempCursor.getColumnIndexOrThrow("alias"));
            contact.setAlias(name);
        }
        tempCursor.close();

        tempCursor =
                        activity.getContentResolver().query(ContactProvider.CONTENT_URI, null,
                                        "jid=?", new String[] {jid}, null);

        // contact is non-null only when the chat-room query found a row, so this is what gates the
        // override.
        if (contact != null && tempCursor.moveToFirst()) {
            name =
                            tempCursor.getString(tempCursor.getColumnIndexOrThrow("alias"));
        }
        tempCursor.close();
        return name;

    }

    /**
     * Asks for confirmation before leaving a room; the negative button just closes the dialog. On
     * yes, and only while connected, it shows a toast and then leaves the room.
     */
    void exitChatRoomDialog(final String jid, final String name, String naturalName) {

        new AlertDialog.Builder(getActivity()).setTitle(R.string.exit_groupchat_title)
                        .setMessage(getString(R.string.exit_groupchat_text, naturalName))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (activity == null)
                                    return;

                                if (activity.isConnected()) {
                                    ToolUtil.showShortToast(getActivity(), "\u5df2\u9000\u51fa\u8be5\u7fa4");
                                    // ExitMuc takes the room's internal name, while the presence
                                    // update is addressed by JID.
                                    activity.xmppService.ExitMuc(name);
                                    activity.xmppService.getSmack().sendGroupUpdatePresence(jid);
                                }
                            }
                        }).setNegativeButton(android.R.string.no, null).create().show();
    }

    /**
     * 显示查看群成员对话框
     * 
     * @param jid
     */
    void showChatRoomMemberDialog(String jid, String naturalName) {

        // Opens the member detail screen for a room. It builds parallel arrays of member JIDs and
        // member names from the MUC manager's member map, and passes them on with the room object
        // and the avatar URL array. If the member map has no entry for this JID, it only shows a
        // toast.
        if (activity.isConnected()) {
            Map<String, MucMember> mucMemberMap =
                            (Map) activity.xmppService.getSmack().getMUCManager().getMyRoomMemberMap()
                                            .get(jid);
            ChatRoom chatRoom =
                            (ChatRoom) activity.xmppService.getSmack().getMUCManager().getMyRoomMap().get(jid);

            if (mucMemberMap == null) {
                ToolUtil.showShortToast(getActivity(), "\u67e5\u770b\u7fa4\u6210\u5458\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            } else {
                String[] jidArray = new String[mucMemberMap.size()];
                // 群成员jid
                mucMemberMap.keySet().toArray(jidArray);
                // 群头像
                String image_url[] = ChatRoomAvatarHelper.getAuatarUrl(activity, jid);
                // 群成员的名字
                String nickname[] = new String[mucMemberMap.size()];
                for (int i = 0; i < nickname.length; i++) {
                    // Unlike showAddFriendToGroupChat, the names here come straight from each
                    // MucMember.
                    nickname[i] = mucMemberMap.get(jidArray[i]).getName();
                }
                Intent intent = new Intent(activity, ChatRoomMemberDataActivity.class);
                intent.putExtra("jid", jid);
                intent.putExtra("chatNmae", jidArray);
                // chatRoom is null when the room map has no entry for this JID, and it is passed
                // on as null in that case.
                intent.putExtra("chatroom", chatRoom);
                intent.putExtra("image_url", image_url);
                intent.putExtra("name", nickname);
                startActivity(intent);
            }

        }

    }

    /**
     * 群重命名
     * 
     * @param jid
     * @param name
     */
    void renameChatRoomDialog(String jid, String name, String subject) {
        // Only the JID and the subject (the natural name shown as the current name) are used; the
        // name argument is not used.
        renameRosterItemDialog(jid, subject);
    }

    /**
     * Opens a text dialog prefilled with the current name and sends a rename only when the new
     * text differs from it.
     */
    void renameRosterItemDialog(final String JID, final String userName) {

        editTextDialog(R.string.RenameEntry_title_group,
                        getString(R.string.RenameEntry_summ, userName), userName,
                        new EditOk() {
                            @Override
                            public void ok(String result) {

                                if (activity == null)
                                    return;

                                if (activity.isConnected()) {
                                    // editTextDialog already trims and drops empty input. For
                                    // example, editing "Sales" to " Sales " trims back to "Sales",
                                    // equals the old name, and sends nothing.
                                    if (!userName.equals(result.trim())) {
                                        ToolUtil.showShortToast(getActivity(), "\u7fa4\u540d\u79f0\u4fee\u6539\u6210\u529f");
                                        // 修改群名称
                                        activity.xmppService.getSmack().getMUCManager()
                                                        .renameRoom(JID, result);
                                        // 更新群列表
                                        activity.xmppService.getSmack()
                                                        .sendGroupUpdatePresence(JID);
                                        // After the rename and presence update, the room list is
                                        // reloaded and the adapter is told to redraw.
                                        activity.xmppService.getSmack().getMUCManager().GetMyMucs();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
    }

    /**
     * Callback for editTextDialog; ok receives only trimmed, non-empty text.
     */
    public abstract class EditOk {
        abstract public void ok(String result);
    }



    /**
     * Builds a dialog from edittext_dialog with the message label and a single-line field
     * prefilled with text. OK hands the trimmed input to eOk, and cancel does nothing.
     */
    private void editTextDialog(int titleId, CharSequence message, String text, final EditOk eOk) {
        View layout =
                        getActivity().getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        TextView mecc = (TextView) layout.findViewById(R.id.text);
        mecc.setText(message);
        final EditText input = (EditText) layout.findViewById(R.id.editText);
        input.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        input.setText(text);
        new AlertDialog.Builder(getActivity()).setTitle(titleId).setView(layout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newName = input.getText().toString().trim();
                                // Empty or whitespace-only input closes the dialog without calling
                                // the callback.
                                if (newName.length() != 0) {
                                    eOk.ok(newName);
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    private void registerListAdapter() {
        adapter = new GroupChatRoomAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Returns whatever adapter.requery() yields and forwards it as the group-chat unread count. If
     * the adapter has not been created yet, it returns 0 without notifying anyone.
     */
    public int refreshList() {
        int sum = 0;
        if (adapter != null) {
            sum = adapter.requery();
            if (onUnreadCountChangeListener != null) {
                onUnreadCountChangeListener.onGroupChatUnreadCountChange(sum);
            }
        }
        return sum;
    }

}
