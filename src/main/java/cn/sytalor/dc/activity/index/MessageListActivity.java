/*
 * Lists stored system messages through SystemMessageAdapter and keeps the list current by
 * requerying it on resume and whenever SystemMessageProvider reports a change. A content observer
 * is registered in onResume and removed in onPause, so changes are watched only while the screen
 * is in front, and onResume catches anything missed. Tapping a message marks it read and then
 * either opens the friend request screen or shows a detail dialog. A long press hands the message
 * to SystemMessageHelper's action bar.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.customerManagement.AddFriendActivity;
import cn.sytalor.dc.adapter.SystemMessageAdapter;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.util.SystemMessageHelper;
import cn.sytalor.dc.util.TimeUtil;

import roboguice.inject.InjectView;

public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {


    @InjectView(R.id.msg_list)
    ListView listView;
    SystemMessageAdapter systemMessageAdapter;

    /**
     * Must be declared before systemMessageObserver: field initializers run in order, and the
     * observer's constructor passes this handler to ContentObserver, which would otherwise receive
     * null.
     */
    Handler mainHandler = new Handler();

    protected SystemMessageObserver systemMessageObserver = new SystemMessageObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();
        setTitle(R.string.message_list_title);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing notifyForDescendants as true also reports changes on URIs below CONTENT_URI.
        getContentResolver().registerContentObserver(SystemMessageProvider.CONTENT_URI, true, systemMessageObserver);
        refreshSystemMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(systemMessageObserver);
    }

    private void init() {

        // Built with a null cursor; its rows come from requery, which is called here and on every
        // resume.
        systemMessageAdapter = new SystemMessageAdapter(this, null, null, 0);
        listView.setAdapter(systemMessageAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        refreshSystemMessage();
    }

    public void refreshSystemMessage() {

        if (null != systemMessageAdapter) {
            systemMessageAdapter.requery();
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() == systemMessageAdapter) {
            String msgId = systemMessageAdapter.getItem(position).getId();
            SystemMessageHelper.showSystemMessageBar(this, view, msgId,
                    String.valueOf(systemMessageAdapter.getItem(position).getType()), null);
        }
        // Returning true consumes the long press, so the short click handler does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String msgId = systemMessageAdapter.getItem(position).getId();
        String title = systemMessageAdapter.getItem(position).getTitle();
        int type = systemMessageAdapter.getItem(position).getType();
        String tagId = systemMessageAdapter.getItem(position).getTagId();

        String date = "";
        // A date of zero or less leaves the dialog's date text empty.
        if (systemMessageAdapter.getItem(position).getDate() > 0) {
            date = TimeUtil.getChatTime(systemMessageAdapter.getItem(position).getDate());
        }

        // The message is marked read before either branch runs, so it counts as read whichever
        // screen opens next.
        SystemMessageHelper.markReaded(this, msgId);

        // 好友添加请求
        if (type == -8888881) {

            Intent intent = new Intent(this, AddFriendActivity.class);
            intent.putExtra("tagId", tagId);
            intent.putExtra("subscribe", systemMessageAdapter.getItem(position).getContent());
            intent.putExtra("isRequestAdd", true);
            startActivity(intent);

        } else {

            String content = systemMessageAdapter.getItem(position).getContent();
            SystemMessageHelper.showDetailDialog(this, title, date, content);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.message_list_layout);
    }

    /**
     * 推送消息的监听
     */
    public class SystemMessageObserver extends ContentObserver {

        public SystemMessageObserver() {
            super(mainHandler);
        }

        @Override
        public void onChange(boolean selfChange) {

            // Each change posts its own refresh 100 ms later on the main thread, so a burst of
            // changes causes one requery per change.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSystemMessage();
                }
            }, 100);
        }
    }

}
