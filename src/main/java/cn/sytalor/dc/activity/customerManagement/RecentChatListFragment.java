/*
 * Lists recent conversations through RecentChatAdapter and opens ChatActivity for the tapped row.
 * The adapter is created in onViewCreated. Each onResume calls refreshList, which requeries the
 * adapter and forwards the returned value to the listener as the recent-chat unread count. A tap
 * goes through startChat, which uses the row's JID to choose between a one-to-one chat and a group
 * room and fills the intent extras to match.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.RecentChatAdapter;
import cn.sytalor.dc.db.entitys.Contact;

import roboguice.inject.InjectView;

public class RecentChatListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "RecentChatListFragment";

    /**
     * Optional; when it is null, refreshList still requeries and returns the count.
     */
    private OnUnreadCountChangeListener onUnreadCountChangeListener;

    @InjectView(R.id.recent_chat_listview)
    ListView listView;

    @InjectView(R.id.empty)
    ImageView emptyView;

    RecentChatAdapter recentChatAdapter;

    Handler mainHandler = new Handler();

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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        RelativeLayout view =
                        (RelativeLayout) inflater.inflate(R.layout.recent_chat_message_list,
                                        container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recentChatAdapter = new RecentChatAdapter(getActivity(), null, null);
        listView.setEmptyView(emptyView);
        listView.setAdapter(recentChatAdapter);
        // Row taps are handled by this fragment's own onItemClick.
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    public int refreshList() {
        int sum = 0;
        // Before onViewCreated has run, the adapter is null and 0 is returned without notifying
        // the listener.
        if (recentChatAdapter != null) {
            sum = recentChatAdapter.requery();
            if (onUnreadCountChangeListener != null) {
                onUnreadCountChangeListener.onRecentChatUnreadCountChange(sum);
            }
        }
        return sum;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        startChat(position);
    }

    private void startChat(int position) {
        Contact contact = recentChatAdapter.getItem(position);

        // A JID containing "@conference." is treated as a group room; any other JID is treated as
        // a one-to-one chat.
        if (contact.getJid().indexOf("@conference.") == -1) {
            String userName = contact.getAlias();
            // One-to-one chats carry the contact's alias and avatar URL. Group rooms instead carry
            // "fromGroupChat" and the internal room name, the same extras GroupChatListFragment
            // sends.
            String avatarUrl = contact.getAvatar();

            Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
            Uri userNameUri = Uri.parse(contact.getJid());
            chatIntent.setData(userNameUri);

            chatIntent.putExtra("alias", userName);
            chatIntent.putExtra("avatar", avatarUrl);

            // As in the group branch, both service extras hold the literal string "null".
            chatIntent.putExtra("service_id", "null");
            chatIntent.putExtra("service_type", "null");
            startActivity(chatIntent);
        } else {
            // For room rows, the contact's alias holds the room's display name and its group name
            // holds the internal room name.
            String naturalName = contact.getAlias();
            String name = contact.getGroupName();
            Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
            Uri chatRoomUri = Uri.parse(contact.getJid());
            chatIntent.setData(chatRoomUri);
            chatIntent.putExtra("alias", naturalName);// 群名字
            chatIntent.putExtra("fromGroupChat", true);
            chatIntent.putExtra("chatRoomName", name);
            chatIntent.putExtra("service_id", "null");
            chatIntent.putExtra("service_type", "null");
            startActivity(chatIntent);
        }
    }


}
