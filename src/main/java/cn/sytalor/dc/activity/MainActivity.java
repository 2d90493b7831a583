/*
 * Main screen with five bottom tabs. Each tab's fragment is created on its first visit and then
 * only hidden or shown. The tab constants are indexes into both navbarButtons and fragments.
 * Content observers refresh the customer management lists, at most once per second, when group,
 * contact, chat room or chat data changes. The unread system message count on the home tab is
 * refreshed on resume and on each system message change. A GOTO_MAIN_ACTIVITY broadcast switches
 * tabs. Everything registered in onCreate is unregistered in onDestroy.
 */
package cn.sytalor.dc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.XmppBaseActivity;
import cn.sytalor.dc.activity.customerManagement.CustomerManagementFragment;
import cn.sytalor.dc.activity.index.IndexFragment;
import cn.sytalor.dc.activity.personalCenter.PersonalCenterFragment;
import cn.sytalor.dc.activity.remoteMonitor.RemoteMonitorFragment;
import cn.sytalor.dc.activity.serviceManagement.ServiceManagementFragment;
import cn.sytalor.dc.adapter.SystemMessageAdapter;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.GroupProvider;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.widget.NavBarButton;
import cn.sytalor.dc.xmpp.XMPPConnectionStatusListener;

import roboguice.inject.InjectView;

/**
 * 主界面：底部五个导航按钮切换首页、客户管理、服务管理、远程监护、个人中心
 */
public class MainActivity extends XmppBaseActivity {

	/** SystemMessageActivity.GOTOMAINACTIVITY：带 tabSelection 的切换广播 */
	public static final String GOTO_MAIN_ACTIVITY = "goto MainActivity";

	public static final int TAB_HOME = 0;
	public static final int TAB_CUSTOMER_MANAGEMENT = 1;
	public static final int TAB_SERVICE_MANAGEMENT = 2;
	public static final int TAB_REMOTE_MONITOR = 3;
	public static final int TAB_PERSONAL_CENTER = 4;

	@InjectView(R.id.navbar_home_btn)
	NavBarButton homeBtn;
	@InjectView(R.id.navbar_customer_management_btn)
	NavBarButton customerManagementBtn;
	@InjectView(R.id.navbar_service_management_btn)
	NavBarButton serviceManagementBtn;
	@InjectView(R.id.navbar_remote_monitor_btn)
	NavBarButton remoteMonitorBtn;
	@InjectView(R.id.navbar_personal_center_btn)
	NavBarButton personalCenterBtn;

	private NavBarButton[] navbarButtons;
	/**
	 * Five slots, one per tab constant; a slot stays null until that tab is first selected.
	 */
	private Fragment[] fragments = new Fragment[5];
	/**
	 * Starting at -1 means the first selectTab(TAB_HOME) is not rejected by the "already current"
	 * check.
	 */
	private int currentTab = -1;

	/**
	 * The Handler binds to the thread that constructs the activity; both observers deliver
	 * onChange through it, and it also runs the delayed refresh.
	 */
	private Handler chatObserverHandler = new Handler();
	private boolean isRefreshingChat = false;

	/**
	 * 聊天相关数据库（分组、好友、群、聊天记录）变化后，1秒内的变化合并为一次，刷新客户管理页的三个列表和未读数
	 */
	private ContentObserver chatObserver = new ContentObserver(chatObserverHandler) {
		@Override
		public void onChange(boolean selfChange) {
			// The first change schedules one refresh 1000 ms later, and changes before it runs are
			// dropped. For example, changes at 0, 200 and 900 ms give a single refresh at about
			// 1000 ms. The flag is cleared at the start of the run, so a later change schedules a
			// new refresh.
			if (!isRefreshingChat) {
				isRefreshingChat = true;
				chatObserverHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isRefreshingChat = false;
						// instanceof is also false for null, so nothing is refreshed until the
						// customer tab has been visited once.
						if (fragments[TAB_CUSTOMER_MANAGEMENT] instanceof CustomerManagementFragment) {
							CustomerManagementFragment customers = (CustomerManagementFragment) fragments[TAB_CUSTOMER_MANAGEMENT];
							customers.refreshContactList();
							customers.refreshGroupChatList();
							customers.refreshRecentChatList();
						}
					}
				}, 1000);
			}
		}
	};

	/**
	 * 系统消息到达或被读后，刷新首页消息按钮上的未读数
	 */
	private ContentObserver systemMessageObserver = new ContentObserver(chatObserverHandler) {
		@Override
		public void onChange(boolean selfChange) {
			showSystemMessageCount();
		}
	};

	private BroadcastReceiver gotoTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra goes to the home tab; an out-of-range value is ignored
			// by selectTab.
			selectTab(intent.getIntExtra("tabSelection", TAB_HOME));
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		// Null makes BaseActivity request FEATURE_NO_TITLE for this screen.
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The array order must match the TAB_ constants, because a button's index here is the tab
		// index passed to selectTab.
		navbarButtons = new NavBarButton[] { homeBtn, customerManagementBtn,
				serviceManagementBtn, remoteMonitorBtn, personalCenterBtn };
		for (NavBarButton button : navbarButtons) {
			button.setOnClickListener(this);
		}
		registerReceiver(gotoTabReceiver, new IntentFilter(GOTO_MAIN_ACTIVITY));
		for (Uri uri : new Uri[] { GroupProvider.CONTENT_URI, ContactProvider.CONTENT_URI, ChatRoomProvider.CONTENT_URI,
				ChatProvider.CONTENT_URI }) {
			// notifyForDescendants is true, so changes to rows under these URIs also reach
			// chatObserver.
			getContentResolver().registerContentObserver(uri, true, chatObserver);
		}
		getContentResolver().registerContentObserver(SystemMessageProvider.CONTENT_URI, true, systemMessageObserver);
		// The home fragment is created here, before onResume runs, so the first
		// showSystemMessageCount already finds it.
		selectTab(TAB_HOME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSystemMessageCount();
	}

	/**
	 * 首页消息按钮上的未读系统消息数：消息列表中显示为未读的条数
	 */
	private void showSystemMessageCount() {
		// The count is whatever SystemMessageAdapter.requery() returns; nothing happens until the
		// home fragment exists.
		if (fragments[TAB_HOME] instanceof IndexFragment) {
			((IndexFragment) fragments[TAB_HOME]).setSystemMessageCount(new SystemMessageAdapter(this, null, null, 0)
					.requery());
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick handles the title bar's back button. Nav buttons are matched by identity,
		// so only the five injected buttons switch tabs.
		super.onClick(v);
		for (int i = 0; i < navbarButtons.length; i++) {
			if (navbarButtons[i] == v) {
				selectTab(i);
			}
		}
	}

	/**
	 * 切换到指定的导航页，每页的Fragment只创建一次
	 */
	public void selectTab(int index) {
		// Out-of-range indexes and re-selecting the current tab return without building a
		// transaction.
		if (index < 0 || index >= navbarButtons.length || index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// On the first call currentTab is -1, so nothing is hidden. Later calls hide the previous
		// tab instead of removing it, which keeps its state.
		if (currentTab >= 0 && fragments[currentTab] != null) {
			transaction.hide(fragments[currentTab]);
		}
		if (fragments[index] == null) {
			// Example: the first switch from home (0) to service management (2) hides fragment 0,
			// creates ServiceManagementFragment and adds it to main_tab_content. Returning to 0
			// later only shows it again.
			fragments[index] = createTabFragment(index);
			if (fragments[index] != null) {
				transaction.add(R.id.main_tab_content, fragments[index]);
			}
		} else {
			transaction.show(fragments[index]);
		}
		// commitAllowingStateLoss does not throw if a tab switch, such as one from the broadcast,
		// arrives after the activity state has been saved.
		transaction.commitAllowingStateLoss();
		for (int i = 0; i < navbarButtons.length; i++) {
			navbarButtons[i].setSelected(i == index);
		}
		currentTab = index;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * 各导航页的Fragment
	 */
	private Fragment createTabFragment(int index) {
		switch (index) {
		case TAB_HOME:
			return new IndexFragment();
		case TAB_CUSTOMER_MANAGEMENT:
			return new CustomerManagementFragment();
		case TAB_SERVICE_MANAGEMENT:
			return new ServiceManagementFragment();
		case TAB_REMOTE_MONITOR:
			return new RemoteMonitorFragment();
		case TAB_PERSONAL_CENTER:
			return new PersonalCenterFragment();
		default:
			// Unreachable from selectTab, whose range check limits index to 0–4.
			return null;
		}
	}

	public XMPPService getXMPPService() {
		// Returns the xmppService field kept by XmppBaseActivity.
		return xmppService;
	}

	@Override
	public void onConnectionStatusChanged(int connectedState, String reason) {
		super.onConnectionStatusChanged(connectedState, reason);
		// The base handling runs first; only OTHER_LOGIN then triggers the application-wide login
		// conflict handling.
		if (connectedState == XMPPConnectionStatusListener.OTHER_LOGIN) {
			DoctorClientApplication.getInstance().dealLoginConflict();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and both observers registered in onCreate, before
		// super.onDestroy.
		unregisterReceiver(gotoTabReceiver);
		getContentResolver().unregisterContentObserver(chatObserver);
		getContentResolver().unregisterContentObserver(systemMessageObserver);
		super.onDestroy();
	}
}
