/*
 * Shows the user's roster as an expandable list of groups and contacts, and lets the user act on
 * them through long-press quick-action menus backed by confirmation and text-input dialogs. The
 * host must be a MainActivity: its connection state gates every menu action, and its XMPP service
 * carries out each roster change. A long press stores the pressed group and child positions in two
 * fields, and the menu callbacks read them later. A tap on a contact opens ChatActivity. The
 * list's adapter is requeried on every resume so that database changes appear.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.adapter.RosterAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.GroupProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.platform.ViewUserInfo;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.ActionItem;
import cn.sytalor.dc.widget.GroupNameView;
import cn.sytalor.dc.widget.QuickAction;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 联系人列表
 */
public class ContactListFragment extends BaseFragment {
    private static final String TAG = "ContactFragment";

    /**
     * Projection for getRosterGroups; only group_name is read from it, and _id is the sort column.
     */
    public static final String[] GROUPS_QUERY = new String[]{
            "_id",
            "group_name",
    };

    /**
     * Projection for getRosterContacts, which reads only jid, alias and last_message from it.
     */
    public static final String[] CONTACTS_QUERY = new String[]{
            "_id",
            "jid",
            "alias",
            "status_mode",
            "status_message",
            "group_name",
            "last_message",
    };
    @InjectView(R.id.roster_tree_view)
    ExpandableListView listView;

    @InjectView(R.id.empty)
    TextView emptyView;

    /**
     * Created in registerListAdapter once the view exists, so it is null before onViewCreated;
     * refreshList checks for that.
     */
    public RosterAdapter adapter;

    /**
     * Group position of the last long-pressed row; the quick-action callbacks receive no position
     * of their own, so they read this field and mLongPressChildId instead.
     */
    private int mLongPressGroupId;

    /**
     * Child position of the last long-pressed row, or -1 when a group header was pressed.
     */
    private int mLongPressChildId;
    /**
     * Only stored and returned through its getter and setter; nothing shown here invokes it.
     */
    private OnUnreadCountChangeListener onUnreadCountChangeListener;
    private MainActivity activity;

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
        // The cast fails with ClassCastException if the fragment is attached to any other activity
        // type; all later connection checks and roster calls depend on this reference.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.contact_list,
                container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are set first and the adapter second, so the list is fully wired before it
        // gets data.
        initViews();
        registerListAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requerying on each resume picks up roster changes made while the fragment was hidden;
        // before the adapter exists this does nothing.
        refreshList();
    }

    public void refreshList() {
        if (adapter != null)
            adapter.requery();
    }

    private void initViews() {
        listView.setEmptyView(emptyView);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // The row view itself carries its group and child positions as tags, because the
                // flat position passed to this callback is not an expandable-list position.
                int groupPos = (Integer) view.getTag(R.id.xxx01);
                int childPos = (Integer) view.getTag(R.id.xxx02);
                mLongPressGroupId = groupPos;
                mLongPressChildId = childPos;

                // 客服组不能有操作
                if (adapter.getGroup(mLongPressGroupId).getGroupName().equals(GroupProvider.GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE)) {
                    return false;
                }
                // A child tag of -1 marks a group header row, which gets the group menu anchored
                // at its name; contact rows get the contact menu anchored at their avatar.
                if (childPos == -1) {
                    // group item clicked
                    showGroupQuickActionBar(view.findViewById(R.id.group_name));

                } else {
                    // the child item clicked
                    showChildQuickActionBar(view.findViewById(R.id.avatar));
                }
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The same child is looked up three times to read its jid, alias and avatar; the
                // jid becomes the intent's data URI.
                String userJid = adapter.getChild(groupPosition, childPosition).getJid();
                String alias = adapter.getChild(groupPosition, childPosition).getAlias();
                String avatarUrl = adapter.getChild(groupPosition, childPosition).getAvatar();
                Intent chatIntent = new Intent(getActivity(), ChatActivity.class);

                Uri userNameUri = Uri.parse(userJid);
                chatIntent.setData(userNameUri);
                chatIntent.putExtra("alias", alias);
                chatIntent.putExtra("avatar", avatarUrl);

                // These extras are the literal text "null", not a Java null.
                chatIntent.putExtra("service_id", "null");
                chatIntent.putExtra("service_type", "null");
                startActivity(chatIntent);
                // Returning false leaves the click unconsumed after the chat screen has been
                // started.
                return false;
            }
        });
    }

    private void registerListAdapter() {
        adapter = new RosterAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Menu action ids: 0 renames the group, 1 adds a friend into it, 2 deletes it. Every action
     * first needs a live connection through the host activity.
     */
    private void showGroupQuickActionBar(View view) {
        QuickAction quickAction = new QuickAction(getActivity(), 0);
        quickAction.addActionItem(new ActionItem(0, getString(R.string.rename_group)));
        quickAction.addActionItem(new ActionItem(1, getString(R.string.add_friend)));
        quickAction.addActionItem(new ActionItem(2, getString(R.string.delete_group)));
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (activity == null) {
                    return;
                }
                if (!activity.isConnected()) {
                    String showText = getResources().getString(R.string.conversation_net_error_label);
                    ToolUtil.showShortToast(getActivity(), showText);
                    return;
                }
                // The group name is read once here; an empty name or a permanent group blocks
                // renaming in this callback and deletion in removeRosterItemDialog.
                String groupName = adapter.getGroup(mLongPressGroupId).getGroupName();
                switch (actionId) {
                    case 0:
                        // 默认分组不允许重命名
                        if (TextUtils.isEmpty(groupName) || GroupProvider.GroupConstants.isPermanentGroup(groupName)) {
                            String showText = getResources().getString(R.string.roster_group_rename_default);
                            ToolUtil.showShortToast(getActivity(), showText);
                            break;
                        }
                        renameRosterGroupDialog(adapter.getGroup(mLongPressGroupId).getGroupName());
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                        intent.putExtra("group", groupName);
                        startActivity(intent);
                        break;
                    case 2:
                        removeRosterItemDialog(groupName);
                        break;
                }
            }
        });
        quickAction.show(view);
        // The animation style is applied only after show has been called.
        quickAction.setAnimStyle(3);
    }

    /**
     * Creates QuickAction menu.
     */
    private void showChildQuickActionBar(View view) {
        QuickAction quickAction = new QuickAction(getActivity(), 0);
        quickAction.addActionItem(new ActionItem(1, getString(R.string.change_contact_group)));
        quickAction.addActionItem(new ActionItem(2, getString(R.string.rename_contact)));
        quickAction.addActionItem(new ActionItem(3, getString(R.string.delete_contact)));
        quickAction.addActionItem(new ActionItem(4, getString(R.string.view_contact_info)));
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // The contact is read before the activity and connection checks, so this lookup
                // runs even when the action is later refused.
                Contact contact = adapter.getChild(mLongPressGroupId, mLongPressChildId);
                String userJid = contact.getJid();
                final String userName = contact.getAlias();
                String groupName = contact.getGroupName();
                String lastMsg = contact.getLastMessage();
                if (activity == null) {
                    return;
                }
                if (!activity.isConnected()) {
                    String showText = getResources().getString(R.string.conversation_net_error_label);
                    ToolUtil.showShortToast(getActivity(), showText);
                    return;
                }

                switch (actionId) {
                    case 1:
                        moveRosterItemToGroupDialog(userJid, groupName);
                        break;
                    case 2:
                        // The Handler is created here on the UI thread, so the Runnable posted
                        // from the HTTP callback updates name on that thread.
                        final Handler handler = new Handler();
                        // Clearing name makes sure a value left over from an earlier rename is
                        // never offered as the fallback.
                        name = "";
                        String userAccount = null;
                        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(activity);
                        try {
                            // The account is the part of the jid before "@": "alice@host" gives
                            // "alice". With no "@", indexOf returns -1, substring throws, and the
                            // catch posts the whole jid instead.
                            userAccount = userJid.substring(0, userJid.indexOf("@"));
                            clientUtils.httpPost(null, "/uums/servlet/viewUserInfoServlet", new ViewUserInfo(userAccount));
                        } catch (Exception e) {
                            userAccount = userJid;
                            clientUtils.httpPost(null, "/uums/servlet/viewUserInfoServlet", new ViewUserInfo(userAccount));
                        }
                        // The result listener is attached after the POST has been issued; on a
                        // successful, ok reply the server's user name is stored in name.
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
                                                name = rsp.getUserName();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        // The rename dialog opens at once without waiting for the lookup, so name
                        // may still be "" when the user confirms.
                        renameRosterItemDialog(userJid, userName);
                        break;
                    case 3:
                        removeRosterItemDialog(userJid, userName);
                        break;
                    case 4:
                        Intent intent = new Intent(getActivity(), ShowFriendInfoActivity.class);
                        // The "add" extra is false because the contact is already on the roster.
                        intent.putExtra("jid", userJid);
                        intent.putExtra("alias", userName);
                        intent.putExtra("lastMsg", lastMsg);
                        intent.putExtra("groupName", groupName);
                        intent.putExtra("add", false);
                        startActivity(intent);
                        break;
                }
            }

        });
        quickAction.show(view);
    }

    /**
     * Returns group names ordered by _id, leaving out the customer-service group, for the
     * move-to-group picker. An empty cursor is already after the last row after moveToFirst, so
     * the loop is skipped and the list is empty.
     */
    public List<String> getRosterGroups() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = getActivity().getContentResolver().query(GroupProvider.CONTENT_URI, GROUPS_QUERY, null, null, "_id");
        int idx = cursor.getColumnIndex("group_name");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // 不添加客服组
            if (!cursor.getString(idx).equals(GroupProvider.GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE)) {
                list.add(cursor.getString(idx));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns one {jid, alias, lastMessage} array per contact, ordered by alias. A null or empty
     * alias is replaced by the jid, so an entry like {"bob@host", "", "hi"} comes out as
     * {"bob@host", "bob@host", "hi"}.
     */
    public List<String[]> getRosterContacts() {
        String JIDStatement = "jid";
        String NameStatement = "alias";
        String last_message = "last_message";
        List<String[]> list = new ArrayList<String[]>();
        Cursor cursor = getActivity().getContentResolver().query(ContactProvider.CONTENT_URI, CONTACTS_QUERY, null, null, "alias");
        int JIDIdx = cursor.getColumnIndex(JIDStatement);
        int aliasIdx = cursor.getColumnIndex(NameStatement);
        int lastMessageIdx = cursor.getColumnIndex(last_message);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String jid = cursor.getString(JIDIdx);
            String alias = cursor.getString(aliasIdx);
            String lastMessage = cursor.getString(lastMessageIdx);
            if (alias == null || alias.length() == 0) {
                alias = jid;
            }
            list.add(new String[]{jid, alias, lastMessage});
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Single-argument overload: deletes a whole roster group. Empty names and permanent groups are
     * refused with a toast before any dialog appears.
     */
    void removeRosterItemDialog(final String groupName) {
        // 默认分组不能删除
        if (TextUtils.isEmpty(groupName) || GroupProvider.GroupConstants.isPermanentGroup(groupName)) {
            String showText = getResources().getString(R.string.roster_group_delete_default);
            ToolUtil.showShortToast(getActivity(), showText);
            return;
        }

        if (activity != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.deleteGroupItem_title)
                    .setMessage(getString(R.string.deleteGroupItem_text, groupName))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Send request to remove the group from roster
                            if (activity != null && activity.isConnected()) {
                                if (activity.isConnected()) {
                                    activity.getXMPPService().removeRosterGroup(groupName);
                                }
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .create()
                    .show();
        }
    }

    /**
     * Two-argument overload: deletes one contact by JID, with the alias shown in the prompt. The
     * success toast appears before the removal request is sent, and only when connected.
     */
    void removeRosterItemDialog(final String JID, final String userName) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.deleteRosterItem_title)
                .setMessage(getString(R.string.deleteRosterItem_text, userName))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Send request to remove contact from
                        // roster
                        if (activity != null && activity.isConnected()) {
                            ToolUtil.showShortToast(getActivity(), "删除成功");
                            activity.getXMPPService().removeRosterItem(JID);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();
    }

    /**
     * Callback that the OK button of editTextDialog fires with the trimmed input.
     */
    public abstract class EditOk {
        public abstract void ok(String result);
    }

    /**
     * The title resource id also selects the validation rule. For RenameEntry_title, an empty
     * input falls back to the field name, and if that is also empty a failure toast appears
     * instead of the callback. For any other title, empty input just closes the dialog without
     * calling ok.
     */
    private void editTextDialog(int title, CharSequence message, String text, final EditOk ok) {
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        TextView messageView = (TextView) layout.findViewById(R.id.text);
        messageView.setText(message);
        final EditText input = (EditText) layout.findViewById(R.id.editText);
        // The single-line transformation keeps the name on one visual line in the dialog.
        input.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        input.setText(text);
        // A final copy of the title id is needed so the anonymous click listener can compare it.
        final int titleId = title;
        new AlertDialog.Builder(getActivity()).setTitle(title).setView(layout).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newName = input.getText().toString().trim();
                        if (titleId == R.string.RenameEntry_title) {
                            if (newName.length() == 0)
                                newName = name;
                            if (newName.equals("")) {
                                ToolUtil.showShortToast(activity, "修改失败");
                            } else {
                                ok.ok(newName);
                            }
                        } else {
                            if (newName.length() == 0)
                                return;
                            ok.ok(newName);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    /**
     * Prefills the current alias. The callback skips the request when the result equals the alias,
     * and it only acts when the host exists and is connected.
     */
    void renameRosterItemDialog(final String JID, final String userName) {
        editTextDialog(R.string.RenameEntry_title, getString(
                R.string.RenameEntry_summ, userName), userName,
                new EditOk() {
                    @Override
                    public void ok(String result) {
                        if (activity != null && activity.isConnected()) {
                            // No need to save this
                            if (userName.equals(result.trim()))
                                return;

                            ToolUtil.showShortToast(getActivity(), "备注名称修改成功");
                            activity.getXMPPService()
                                    .renameRosterItem(JID, result);
                        }
                    }
                });
    }

    /**
     * Empty results are ignored. An unchanged name sends nothing, and a name that the XMPP service
     * reports as an existing group is refused with a toast before renameRosterGroup is called.
     */
    void renameRosterGroupDialog(final String groupName) {
        editTextDialog(R.string.RenameGroup_title, getString(
                R.string.RenameGroup_summ, groupName), groupName,
                new EditOk() {
                    @Override
                    public void ok(String result) {
                        if (TextUtils.isEmpty(result) || activity == null)
                            return;
                        if (activity.isConnected()) {
                            // No need to save this
                            if (groupName.equals(result.trim())) {
                                return;
                            }

                            if (activity.getXMPPService().isGroupExist(result)) {
                                // 有同名组
                                String showText = getResources().getString(R.string.roster_group_rename_exist, result);
                                ToolUtil.showShortToast(getActivity(), showText);
                                return;
                            }
                            activity.getXMPPService().renameRosterGroup(groupName, result);
                        }
                    }
                });
    }

    /**
     * Written by the contact menu's server lookup on the UI thread and read by editTextDialog as
     * the fallback for an empty contact rename.
     */
    private String name = "";

    /**
     * The picker lists getRosterGroups, so the customer-service group is not offered, and it
     * preselects the contact's current group when one is known.
     */
    void moveRosterItemToGroupDialog(final String jabberID, final String groupName) {
        View group = getActivity().getLayoutInflater().inflate(R.layout.move_roster_entry_to_group_view, null);
        final GroupNameView gv = (GroupNameView) group.findViewById(R.id.moverosterentrytogroupview_gv);
        gv.setGroupList(getRosterGroups());
        if (groupName != null) {
            gv.SetSelectGroup(groupName);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_group_title)
                .setView(group)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No need to save this
                        MyLog.debug("", "new group: " + gv.getGroupName());
                        // Choosing the group the contact is already in only shows a toast and
                        // sends no request.
                        if (groupName != null && groupName.equals(gv.getGroupName())) {
                            ToolUtil.showShortToast(getActivity(), R.string.toast_group_not_change);
                            return;
                        }
                        // 客服组不允许移动
                        if (gv.getGroupName().equals(GroupProvider.GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE)) {
                            String showText = "不能将好友移至我的客服";
                            ToolUtil.showShortToast(getActivity(), showText);
                            return;
                        }

                        // An empty group name aborts silently, and the move is sent only when the
                        // host activity exists and is connected.
                        if (TextUtils.isEmpty(gv.getGroupName()))
                            return;
                        if (activity != null) {
                            if (activity.isConnected()) {
                                ToolUtil.showShortToast(getActivity(), "移动分组成功");
                                activity.getXMPPService().moveRosterItemToGroup(jabberID, gv.getGroupName());
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }
}
