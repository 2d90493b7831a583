/*
 * Shows the user's contacts and group chats in a two-page ViewPager, keeps the lists current, and
 * offers popup actions to add a friend, a roster group or a chat room. onStart binds XMPPService
 * and registers content observers on the group, contact, chat-room, chat and system-message
 * providers; onStop undoes both. Each observer debounces its changes through one shared Handler
 * and boolean flags, so a burst of database writes becomes a single fragment refresh one second
 * later. The dialogs need a bound, authenticated service (see isConnected) before they call into
 * XMPPService.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseGuestureActivity;
import cn.sytalor.dc.adapter.MyFragmentPagerAdapter;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.GroupProvider;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.receiver.XMPPReceiver;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneImageTitleBar;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.CustomerManagementPopupwindow;
import cn.sytalor.dc.xmpp.XMPPConnectionStatusListener;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 我的圈子
 */
public class MyCircleActivity extends BaseGuestureActivity implements
        XMPPConnectionStatusListener {

    public static final String TAG = "MyCircleActivity";

    /**
     * Assigned only in createTitleBar, so that method must have run before onCreate reaches
     * titleBar.setIcon or the icon view lookups in onClick.
     */
    OneImageTitleBar titleBar;
    /**
     * Filled by RoboGuice view injection from my_circle_activity_layout, so these views are usable
     * only after the content view is set.
     */
    @InjectView(R.id.contact_btn)
    private RadioButton contactBtn;
    @InjectView(R.id.group_btn)
    private RadioButton groupBtn;
    @InjectView(R.id.vPager)
    private ViewPager vPager;
    // 好友和群聊
    private ArrayList<Fragment> fragmentsList;
    private GroupChatListFragment groupChatListFragment;
    private ContactListFragment contactListFragment;
    /**
     * Created lazily on the first tap of the title-bar icon and then reused for every later tap.
     */
    private CustomerManagementPopupwindow popwin;
    /**
     * 监听群聊数据库变化
     */
    protected Handler chatObserverhandler = new Handler();
    /**
     * onChange is delivered through chatObserverhandler. That Handler is created while the
     * activity is constructed, on the main thread, so the flag checks and the refreshes all run on
     * that one thread.
     */
    protected ContentObserver chatRoomObserver = new ContentObserver(
            chatObserverhandler) {
        @Override
        public void onChange(boolean selfChange) {
            // Debounce: only the first change in a quiet period schedules work. For example, five
            // chat-room inserts within half a second give one refresh, run 1000 ms after the first
            // insert.
            if (isRefreshingChatRoom == false) {
                isRefreshingChatRoom = true;
                chatObserverhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateGroupChatList();
                        updateRecentChatList();
                        // Cleared only after both refreshes finish, so changes arriving while the
                        // Runnable is queued are absorbed by this single run.
                        isRefreshingChatRoom = false;
                    }
                }, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.toolsbar_my_circle);
        // titleBar is already set by createTitleBar here; the icon is the anchor that the popup
        // and its animation use in onClick.
        titleBar.setIcon(R.drawable.show_more_down);
        initFragments();
    }

    private void initFragments() {
        groupChatListFragment = new GroupChatListFragment();
        contactListFragment = new ContactListFragment();
        fragmentsList = new ArrayList<Fragment>();
        // The list order fixes the page indexes used throughout the class: 0 is the contact list
        // and 1 is the group chat list, matching the contact_btn and group_btn cases and
        // MyOnPageChangeListener.
        fragmentsList.add(contactListFragment);
        fragmentsList.add(groupChatListFragment);

        vPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentsList)); // 为ViewPager绑定适配器
        vPager.setCurrentItem(0);
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
        contactBtn.setOnClickListener(this);
        groupBtn.setOnClickListener(this);
    }

    /**
     *触发弹出框点击事件
     */
    @Override
    public void onClick(View v) {
        // Handles clicks from the radio buttons and the title-bar icon. The popup is given this
        // same listener, so its clicks also come back here. Each popup action dismisses the popup
        // first, then opens the next screen or dialog.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.send_ad_btn:
            dismissPopwin();
            startActivity(AdListActivity.class);
            break;
        case R.id.add_friend_btn:
            dismissPopwin();
            startActivity(AddFriendActivity.class);
            break;
        case R.id.add_group_btn:
        	dismissPopwin();
        	showAddGroupDialog();
        	break;
        case R.id.add_groupchat_btn:
            dismissPopwin();

            showCreateChatRoomDialog();
            break;
        case R.id.contact_btn:
            vPager.setCurrentItem(0);
            break;
        case R.id.group_btn:
            vPager.setCurrentItem(1);
            break;
        case R.id.view_right_layout_icon:
            // The popup is anchored to the title-bar icon view.
            if (popwin == null) {
                popwin = new CustomerManagementPopupwindow(this, titleBar.getIconView());
                popwin.setOnClickListener(this);
            }
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.customer_show_more_up_anim);
            // Keeps the icon in the animation's end state after it finishes, instead of snapping
            // back.
            anim.setFillAfter(true);
            titleBar.getIconView().startAnimation(anim);
            popwin.show();
            break;

        default:
            break;
        }
    }

    private void dismissPopwin() {
        if (popwin != null) {
            popwin.dismiss();
        }
    }

    /**
     * 显示群聊创建对话框
     */
    private void showCreateChatRoomDialog() {
        // The dialog's only input. Its text is read when OK is pressed, and the dialog closes
        // either way.
        final EditText et = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_groupchat)
                .setMessage(R.string.add_group_chat_message)
                .setView(et)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Trimmed, so a name made only of spaces counts as empty and is
                                // ignored without any message.
                                String name = et.getText().toString().trim();
                                if (!TextUtils.isEmpty(name)) {
                                    // isConnected is false when the service is unbound, which is
                                    // why getXMPPService() in the else branch is non-null.
                                    if (!isConnected()) {
                                        ToolUtil.showShortToast(MyCircleActivity.this,
                                                R.string.conversation_net_error_label);
                                    } else {
                                        // The room is created with the stored USER_ACCOUNT as
                                        // nickname, or an empty string if none is stored.
                                        String nickName = SharedPreferenceUtil
                                                .getString(
                                                        "USER_ACCOUNT",
                                                        "");
                                        getXMPPService()
                                                .createChatRoom(nickName, name);
                                        ToolUtil.showShortToast(MyCircleActivity.this,
                                                R.string.toast_groupchat_create_succeed);
                                        // Asks the MUC manager for the user's rooms again after
                                        // creating one; the chat-room observer then refreshes the
                                        // group chat page.
                                        xmppService.getSmack().getMUCManager()
                                                .GetMyMucs();
                                        // 切换视图到群聊
                                        groupBtn.setChecked(true);
                                        vPager.setCurrentItem(1);
                                    }
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }
    
    /**
     * 显示添加分组对话框
     */
    private void showAddGroupDialog() {
    	final EditText et = new EditText(this);
        new AlertDialog.Builder(this)
        .setTitle(R.string.add_group)
        .setMessage(R.string.add_group_info)
        .setView(et)
        .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Same flow as the chat-room dialog: a trimmed empty name is ignored, and
                        // an unauthenticated service only shows the network-error toast.
                        String groupName = et.getText().toString().trim();
                        if (!TextUtils.isEmpty(groupName)) {
                            if (!isConnected()) {
                                ToolUtil.showShortToast(MyCircleActivity.this,
                                        R.string.conversation_net_error_label);
                            } else {
                            	// A name that already exists only shows a toast, so no duplicate
                            	// roster group is added.
                            	if (getXMPPService().isGroupExist(groupName)){
                            		ToolUtil.showShortToast(MyCircleActivity.this,
                                            R.string.add_group_exist);
                            	}else{
                            		getXMPPService().addRosterGroup(groupName);
                                    ToolUtil.showShortToast(MyCircleActivity.this,
                                            R.string.add_group_succeed);
                                    // Switches to page 0, where roster groups are listed in the
                                    // contact fragment.
                                    contactBtn.setChecked(true);
                                    vPager.setCurrentItem(0);
                            	}
                            	
                            }
                        }
                    }
                })
        .setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     *重新加载数据
     */
    @Override
    protected void onResume() {
        // The observers are unregistered while stopped, so changes made in the meantime are
        // missed. Calling chatObserver.onChange(false) here forces the full contact, group chat
        // and recent-chat refresh, one second later.
        super.onResume();

        // 更新最近会话列表界面
        updateUnReadChatLogFromDb();
        // 更新系统消息未读数
        updateUnReadSystemMessageFromDb();

        // 数据库监听onchange()
        chatObserver.onChange(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        // Binds the service first, then registers the observers with notifyForDescendants set to
        // true, so changes to any URI under each provider's CONTENT_URI trigger them. Group and
        // contact changes share contactObserver, so either one triggers a single debounced
        // refresh.
        super.onStart();

        // 绑定服务
        bindXMPPService();

        // 注册分组数据库监听
        getContentResolver().registerContentObserver(GroupProvider.CONTENT_URI,
                true, contactObserver);
        // 注册好友列表数据库监听
        getContentResolver().registerContentObserver(ContactProvider.CONTENT_URI,
                true, contactObserver);
        // 注册群聊数据库监听
        getContentResolver().registerContentObserver(
                ChatRoomProvider.CONTENT_URI, true, chatRoomObserver);
        // 注册聊天监听
        getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI,
                true, chatObserver);
        // 注册系统消息全局未读信息监听
        getContentResolver().registerContentObserver(
                SystemMessageProvider.CONTENT_URI, true,
                systemMessageObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // xmppService is null if the binding never connected, hence the check before the callback
        // is removed.
        if (xmppService != null) {
            xmppService.unRegisterConnectionStatusCallback();
        }
        // Paired with bindXMPPService in onStart; unbindXMPPService tolerates the case where no
        // binding exists.
        unbindXMPPService();
        // Removes this activity from the receiver's listener collection, the counterpart of its
        // XMPPConnectionStatusListener role.
        XMPPReceiver.mListeners.remove(this);
        // 取消注册联系人数据库监听
        getContentResolver().unregisterContentObserver(contactObserver);
        // 取消注册群聊数据库监听
        getContentResolver().unregisterContentObserver(chatRoomObserver);
        // 取消注册聊天信息数据库
        getContentResolver().unregisterContentObserver(chatObserver);
        // 取消注册系统消息全局未读信息监听
        getContentResolver().unregisterContentObserver(systemMessageObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 绑定xmpp服务
     */
    XMPPService xmppService;
    /**
     * On connect it stores the service, registers this activity for connection-status callbacks,
     * and logs in with the stored USER_ACCOUNT and PASSWORD if the service is not yet
     * authenticated. Missing preferences are passed as empty strings.
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            xmppService = ((XMPPService.XMPPBinder) service).getService();
            xmppService.registerConnectionStatusCallback(MyCircleActivity.this);
            if (!xmppService.isAuthenticated()) { // 如果未认证，登陆
                String account = SharedPreferenceUtil.getString(
                        "USER_ACCOUNT", "");
                String password = SharedPreferenceUtil.getString(
                        "PASSWORD", "");
                xmppService.Login(account, password);
            } else {
                MyLog.info(TAG, " [XMPPService] 已登录");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service connection is lost. Clearing xmppService makes isConnected
            // return false until the service reconnects.
            xmppService.unRegisterConnectionStatusCallback();
            xmppService = null;
        }
    };

    protected void bindXMPPService() {
        MyLog.info(TAG, getClass().getSimpleName() + " [XMPPService] Bind");
        // BIND_AUTO_CREATE starts the service if needed; xmppService is only set later, in
        // onServiceConnected.
        bindService(new Intent(this, XMPPService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    protected void unbindXMPPService() {
        // unbindService throws IllegalArgumentException when this connection is not bound; that
        // case is only logged.
        try {
            unbindService(mServiceConnection);
            MyLog.info(TAG, getClass().getSimpleName() + " [XMPPService] Unbind");
        } catch (IllegalArgumentException e) {
            MyLog.info(TAG, getClass().getSimpleName() + " [XMPPService] not bound!");
        }
    }

    /**
     * 监听联系人和分组数据库变化
     */
    protected ContentObserver contactObserver = new ContentObserver(
            chatObserverhandler) {
        // Refreshes the contact list and the recent-chat list, debounced by isRefreshingContact in
        // the same way as chatRoomObserver.
        @Override
        public void onChange(boolean selfChange) {
            if (isRefreshingContact == false) {
                isRefreshingContact = true;
                chatObserverhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateContactList();// 好友列表
                        updateRecentChatList();// 最近会话列表
                        isRefreshingContact = false;
                    }
                }, 1000);
            }
        }
    };

    protected ContentObserver chatObserver = new ContentObserver(
            chatObserverhandler) {
        @Override
        public void onChange(boolean selfChange) {
            // Schedules a combined refresh unless both flags are already set. It then sets both
            // flags, so the contact and chat-room observers skip their own refresh until this
            // Runnable clears them.
            if (isRefreshingContact == false || isRefreshingChatRoom == false) {
                isRefreshingContact = true;
                isRefreshingChatRoom = true;
                chatObserverhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateContactList();// 好友列表
                        updateGroupChatList();// 群聊列表
                        updateRecentChatList();// 最近会话列表
                        isRefreshingContact = false;
                        isRefreshingChatRoom = false;
                    }
                }, 1000); // 延迟1秒，防止cpu不断计算
            }
        }
    };

    protected ContentObserver systemMessageObserver = new ContentObserver(
            chatObserverhandler) {
        @Override
        public void onChange(boolean selfChange) {
            // Debounced by its own flag, so system-message changes never block or merge with the
            // contact and chat-room refreshes.
            if (isRefreshingSystemMessage == false) {
                isRefreshingSystemMessage = true;
                chatObserverhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateUnReadSystemMessageFromDb();
                        isRefreshingSystemMessage = false;
                    }
                }, 1000); // 延迟1秒，防止cpu不断计算
            }
        }
    };

    /** 刷新中的标志，避免重复刷新 */
    boolean isRefreshingChatRoom = false;
    /**
     * Each flag is true from the time a refresh is scheduled until its Runnable finishes. It is
     * read and written only on chatObserverhandler's thread.
     */
    boolean isRefreshingContact = false;

    boolean isRefreshingSystemMessage = false;

    /**
     * Refreshes the contact fragment, then the unread count; the null check covers calls made
     * before initFragments has run.
     */
    private void updateContactList() {
        if (contactListFragment != null) {
            contactListFragment.refreshList();
        }
        updateUnReadChatLogFromDb();
    }

    private void updateGroupChatList() {
        if (groupChatListFragment != null) {
            groupChatListFragment.refreshList();
        }
    }

    /**
     * 刷新最近会话列表
     */
    private void updateRecentChatList() {
        // Refreshes the contact fragment as well, so a contact change that calls both methods
        // refreshes it twice.
        if (contactListFragment != null) {
            contactListFragment.refreshList();
        }
        updateUnReadChatLogFromDb();// 刷新未读数
    }

    private void updateUnReadChatLogFromDb() {
    }

    private void updateUnReadSystemMessageFromDb() {
    }

    @Override
    protected void setContentView() {
        // Called by the base activity to supply the layout; the injected views come from this
        // layout.
        setContentView(R.layout.my_circle_activity_layout);
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        // The instance is kept in titleBar so the icon view can be reached later.
        titleBar = new OneImageTitleBar();
        return titleBar;
    }

    /** 页面切换时同步底部按钮的选中状态 **/
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Keeps the radio buttons in step with swipes. arg0 is the page index, with 0 for contacts
         * and 1 for group chat; any other index changes nothing.
         */
        public void onPageSelected(int arg0) {
            switch (arg0) {
            case 0:
                contactBtn.setChecked(true);
                break;
            case 1:
                groupBtn.setChecked(true);
                break;
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    }

    @Override
    public void onConnectionStatusChanged(int connectedState, String reason) {
    }

    /**
     * False while unbound, otherwise it reports whether the service is authenticated.
     */
    public boolean isConnected() {
        return xmppService == null ? false : xmppService.isAuthenticated();
    }

    /**
     * Returns null while the service is unbound, so callers check isConnected first.
     */
    public XMPPService getXMPPService() {
        return xmppService;
    }
}
