/*
 * Shows the same mixed list of chats and system messages as MyMessageActivity, and also keeps it
 * current while visible. Three ContentObservers are registered in onStart and removed in onStop,
 * and each schedules a refresh one second after a change. Tap routing adds four group names that
 * broadcast GOTOMAINACTIVITY with a tab index and then finish this screen. One-to-one chats tied
 * to a service either open at once (type "pgjy") or wait for an HTTP lookup of the service status
 * in getHistoryServiceInfo.
 */
package cn.sytalor.dc.activity.home;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.customerManagement.AddFriendActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.adapter.HomeMyCircleAdapter;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.platform.GetHistoryServiceInfoMessage;
import cn.sytalor.dc.platform.bean.ServiceHistoryBean;
import cn.sytalor.dc.receiver.XMPPReceiver;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.SystemMessageHelper;
import cn.sytalor.dc.util.TimeUtil;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

public class SystemMessageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Action string of the broadcast sent through the application instance, carrying a
     * "tabSelection" extra, just before this activity finishes.
     */
    public static final String GOTOMAINACTIVITY = "goto MainActivity";

    @InjectView(R.id.mycricle_listview)
    ListView mycricleListView;

    HomeMyCircleAdapter myCircleAdapter;
    /**
     * Created on the first service-status lookup and reused afterwards, so each lookup replaces
     * the previous result listener.
     */
    private AsyncHttpClientUtils clientUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("消息列表");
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
        setContentView(R.layout.system_message_layout);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity. The
     * observers run onChange there, and every change posts its own refresh 1000 ms later, so a
     * burst of changes leads to several refreshes.
     */
    protected Handler chatObserverhandler = new Handler();
    protected ContentObserver chatRoomObserver = new ContentObserver(chatObserverhandler) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i("kkk", "。。。。。。。。。。。。。。。。。群聊变化观察者。");
            chatObserverhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            }, 1000);
        }
    };
    protected ContentObserver chatObserver = new ContentObserver(chatObserverhandler) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i("kkk", "。。。。。。。。。。。。。。。。。 聊天记录发生变化观察者 。");
            chatObserverhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            }, 1000);
        }
    };
    protected ContentObserver systemMessageObserver = new ContentObserver(chatObserverhandler) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i("kkk", "。。。。。。。。。。。。。。。。。系统消息变化观察者。");
            chatObserverhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            }, 1000);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // 群聊消息观察者
        getContentResolver().registerContentObserver(ChatRoomProvider.CONTENT_URI, true, chatRoomObserver);
        // 聊天消息观察者
        getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true, chatObserver);
        // 系统消息变化
        getContentResolver().registerContentObserver(SystemMessageProvider.CONTENT_URI, true, systemMessageObserver);
    }

    @Override
    protected void onStop() {
        // Unregistering here mirrors onStart, so no refresh runs while the screen is hidden. The
        // refresh in onResume picks up any changes made in the meantime. The activity is also
        // removed from XMPPReceiver.mListeners.
        super.onStop();
        XMPPReceiver.mListeners.remove(this);
        getContentResolver().unregisterContentObserver(chatRoomObserver);
        getContentResolver().unregisterContentObserver(chatObserver);
        getContentResolver().unregisterContentObserver(systemMessageObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    public int refreshList() {
        int rtn = 0;
        if (myCircleAdapter != null) {
            rtn = myCircleAdapter.requery();
        }
        return rtn;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Unlike MyMessageActivity, every row gets the system-message bar here, chat rows
        // included, built from the row's jid, group name and service id.
        if (parent.getAdapter() == myCircleAdapter) {
            Contact contact = myCircleAdapter.getItem(position);
            String msgId = contact.getJid();
            String groupName = contact.getGroupName();
            String serviceId = contact.getServiceId();
            SystemMessageHelper.showSystemMessageBar(this, view, msgId, groupName, serviceId);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Contact contact = myCircleAdapter.getItem(position);
        // As in MyMessageActivity, a jid containing "@" opens a chat before any group-name test.
        // Rows with no "@" and an empty group name do nothing on tap.
        if (contact.getJid().indexOf("@") != -1) {
            // 跳转聊天界面
            startChat(myCircleAdapter, position);
        } else if (!TextUtils.isEmpty(contact.getGroupName())) {
            String msgId = contact.getJid();
            SystemMessageHelper.markReaded(this, msgId);// 标记已读
            if (contact.getGroupName().equals(String.valueOf(1000004))) {
                showMessage(myCircleAdapter, position);
            } else if (contact.getGroupName().equals(String.valueOf(1000005))) {
                showMessage(myCircleAdapter, position);
            } else if (contact.getGroupName().equals(String.valueOf(-8888881))) {
                String tagId = contact.getStatusMessage();
                Intent intent = new Intent(SystemMessageActivity.this, AddFriendActivity.class);
                intent.putExtra("tagId", tagId);
                intent.putExtra("subscribe", contact.getLastMessage());
                intent.putExtra("isRequestAdd", true);
                startActivity(intent);
            } else if (contact.getGroupName().equals(String.valueOf(1000050))) {
                Intent intent = new Intent(GOTOMAINACTIVITY);
                intent.putExtra("tabSelection", 3);
                DoctorClientApplication.getInstance().sendBroadcast(intent);
                finish();
            } else if (contact.getGroupName().equals(String.valueOf(1000062))) {
                Intent intent = new Intent(GOTOMAINACTIVITY);
                intent.putExtra("tabSelection", 0);
                DoctorClientApplication.getInstance().sendBroadcast(intent);
                finish();
            } else if (contact.getGroupName().equals(String.valueOf(1000059))) {
                Intent intent = new Intent(GOTOMAINACTIVITY);
                intent.putExtra("tabSelection", 1);
                DoctorClientApplication.getInstance().sendBroadcast(intent);
                finish();
            } else if (contact.getGroupName().equals(String.valueOf(1000055))) {
                Log.i("kkk", "contact.getServiceType()..." + contact.getServiceType());
                Intent intent = new Intent(GOTOMAINACTIVITY);
                intent.putExtra("tabSelection", 2);
                DoctorClientApplication.getInstance().sendBroadcast(intent);
                finish();
            }
            else {
                showMessage(myCircleAdapter, position);
            }

            // Runs after every group-name branch, including those that just called finish(), so
            // the new read mark shows at once. Chat rows skip it and rely on onResume.
            refreshList();
        }
    }

    /**
     * 跳转聊天界面
     * 
     * @param position
     */
    private void startChat(HomeMyCircleAdapter adapter, int position) {
        String jid = adapter.getItem(position).getJid();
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
            chatIntent.putExtra("service_id", serviceId == null ? "null" : serviceId);
            chatIntent.putExtra("service_type", serviceType == null ? "null" : serviceType);
            // With both service fields present, type "pgjy" opens the chat at once with status
            // "4". Any other type waits for the server status, and the chat stays closed if the
            // lookup fails or returns no service.
            if (serviceId != null && serviceType != null) {
                if (serviceType.equals("pgjy")) {
                    chatIntent.putExtra("service_status", "4");
                    startActivity(chatIntent);
                } else {
                    // 先查询服务状态再打开聊天窗口
                    getHistoryServiceInfo(serviceId, chatIntent);
                }
            } else {
                // 打开单聊窗口
                startActivity(chatIntent);
            }
        } else {// 群会话
            String naturalName = adapter.getItem(position).getAlias();
            String name = adapter.getItem(position).getGroupName();
            Intent chatIntent = new Intent(this, ChatActivity.class);
            Uri chatRoomUri = Uri.parse(jid);
            chatIntent.setData(chatRoomUri);
            chatIntent.putExtra("alias", naturalName);
            chatIntent.putExtra("fromGroupChat", true);
            chatIntent.putExtra("chatRoomName", name);

            // Group chats always get "null" strings for both service extras and never a
            // "service_status".
            chatIntent.putExtra("service_id", "null");
            chatIntent.putExtra("service_type", "null");

            // 打开群聊窗口
            startActivity(chatIntent);
        }
    }

    private void showMessage(HomeMyCircleAdapter adapter, int position) {
        showMessage(adapter, position, null, null);
    }

    private void showMessage(HomeMyCircleAdapter adapter, int position, String btnText,
            View.OnClickListener onClickListener) {
        String date = "";
        Contact contact = adapter.getItem(position);
        // When lastDate is zero or negative, the dialog shows an empty date string.
        if (contact.getLastDate() > 0)
            date = TimeUtil.getChatTime(adapter.getItem(position).getLastDate());
        if (contact.getGroupName().equals(String.valueOf(1000004))
                || contact.getGroupName().equals(String.valueOf(1000005))) {
            SystemMessageHelper.showDetailDialog(SystemMessageActivity.this, contact.getAlias(), date,
                    contact.getStatusMessage(), btnText, onClickListener);
        } else {
            SystemMessageHelper.showDetailDialog(SystemMessageActivity.this, contact.getAlias(), date,
                    contact.getLastMessage(), btnText, onClickListener);
        }
    }

    /**
     * Posts the service log id to getHistoryServiceLogByUser. On success it parses the JSON
     * response. Only when the response reports ok and holds a service does it add that service's
     * status as a string and start the chat window. On failure it shows the returned text as a
     * toast.
     */
    private void getHistoryServiceInfo(String serviceLogId, final Intent chatIntent) {
        if (clientUtils == null) {
            clientUtils = new AsyncHttpClientUtils(this, true);
        }
        clientUtils.httpPost("", "/hrs/servlet/getHistoryServiceLogByUser",
                new GetHistoryServiceInfoMessage(serviceLogId));
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    // The response is parsed into GetHistoryServiceInfoResponse, whose isOk() and
                    // getObj() decide whether the chat opens.
                    GetHistoryServiceInfoMessage.GetHistoryServiceInfoResponse rsp = (GetHistoryServiceInfoMessage.GetHistoryServiceInfoResponse) GsonUtil.json2bean(json,
                            GetHistoryServiceInfoMessage.GetHistoryServiceInfoResponse.class);
                    if (rsp.isOk()) {
                        ServiceHistoryBean service = rsp.getObj();
                        if (service != null) {
                            Log.e("ServiceStatus::::::", "" + service.getServiceStatus());
                            chatIntent.putExtra("service_status", "" + service.getServiceStatus());
                            // 打开单聊窗口
                            startActivity(chatIntent);
                        }
                    }
                } else {
                    ToolUtil.showShortToast(SystemMessageActivity.this, json);
                }
            }
        });
    }
}
