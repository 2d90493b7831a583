package cn.sytalor.dc.activity.customerManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.adapter.MyFragmentPagerAdapter;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.CustomerManagementPopupwindow;
import cn.sytalor.dc.xmpp.XMPPConnectionStatusListener;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Hosts two pager pages, contacts at index 0 and group chats at index 1; the radio buttons and the
 * pager are kept in step in both directions.
 */
public class CustomerFragment extends BaseFragment implements XMPPConnectionStatusListener,
		View.OnClickListener {

	public static final String TAG = CustomerFragment.class.getSimpleName();

	private ContactListFragment contactListFragment;
	private GroupChatListFragment groupChatListFragment;
	private ArrayList<Fragment> fragmentsList;
	@InjectView(R.id.vPager)
	private ViewPager vPager;
	private CustomerManagementPopupwindow popwin;

	@InjectView(R.id.contact_btn)
	private RadioButton contactBtn;
	@InjectView(R.id.group_btn)
	private RadioButton groupBtn;

	@InjectView(R.id.view_right_layout_icon)
	ImageView view_right_layout_icon;

	private MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View homeLayout = inflater.inflate(R.layout.my_circle_activity_layout,
				container, false);
		return homeLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host must be a MainActivity; both dialogs call isConnected and the XMPP service
		// through this field.
		activity = (MainActivity) getActivity();
		initFragments(); // 初始化fragments
	}

	/** 初始化viewpage的fragments. */
	private void initFragments() {
		groupChatListFragment = new GroupChatListFragment(); // 群聊
		contactListFragment = new ContactListFragment(); // 联系人

		fragmentsList = new ArrayList<Fragment>();// viewpage 数据的集合
		// The order of these adds fixes the page indices that onClick, onPageSelected and the
		// dialogs rely on: contacts 0, group chat 1.
		fragmentsList.add(contactListFragment);
		fragmentsList.add(groupChatListFragment);

		// 绑定viewpage适配器
		vPager.setAdapter(new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentsList));
		vPager.setCurrentItem(0);// 设置默认第一页
		// 设置视图改变监听
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 标题栏按钮点击监听
		contactBtn.setOnClickListener(this);
		groupBtn.setOnClickListener(this);
		view_right_layout_icon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
// 联系人
		case R.id.contact_btn:
			vPager.setCurrentItem(0);
			break;
// 群聊
		case R.id.group_btn:
			vPager.setCurrentItem(1);
			break;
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

		case R.id.view_right_layout_icon:
			// The popup is built on first use and then reused; this fragment is its click
			// listener, so its buttons come back into this method as the send_ad_btn and add_*
			// cases.
			if (popwin == null) {
				popwin = new CustomerManagementPopupwindow(getActivity(),
						view_right_layout_icon);
				popwin.setOnClickListener(this);
			}
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.customer_show_more_up_anim);
			// Keeps the icon in the animation's end state after it finishes instead of snapping
			// back.
			anim.setFillAfter(true);
			view_right_layout_icon.startAnimation(anim);

			popwin.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏pop
	 */
	private void dismissPopwin() {
		if (popwin != null) {
			popwin.dismiss();
		}
	}

	// 创建群聊对话框
	private void showCreateChatRoomDialog() {
		final EditText et = new EditText(getActivity());
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.add_groupchat)
				.setMessage(R.string.add_group_chat_message).setView(et)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = et.getText().toString().trim();
						// A blank or whitespace-only name does nothing; the dialog still closes
						// because the OK button dismisses it.
						if (!TextUtils.isEmpty(name)) {
							if (!activity.isConnected()) {
								ToolUtil.showShortToast(getActivity(),
										R.string.conversation_net_error_label);
							} else {
								// Falls back to an empty nick name when no account is stored.
								String nickName = SharedPreferenceUtil
										.getString(
												"USER_ACCOUNT",
												"");
								activity.getXMPPService().createChatRoom(
										nickName, name);
								// The success toast follows the call directly and does not wait
								// for any result from the server.
								ToolUtil.showShortToast(getActivity(),
										R.string.toast_groupchat_create_succeed);
								activity.xmppService.getSmack().getMUCManager()
										.GetMyMucs();// 加入所有群组

								// 跳转到群聊List
								groupBtn.setChecked(true);
								// If the page actually changes, onPageSelected also checks
								// groupBtn, so the tab state stays the same either way.
								vPager.setCurrentItem(1);
							}
						}
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	// 创建group对话框
	private void showAddGroupDialog() {
		final EditText et = new EditText(getActivity());
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.add_group)
				.setMessage(R.string.add_group_info).setView(et)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String groupName = et.getText().toString().trim();
						if (!TextUtils.isEmpty(groupName)) {
							// Checks run in order: connection, then an existing group with the
							// same name, then the add.
							if (!activity.isConnected()) {
								ToolUtil.showShortToast(getActivity(),
										R.string.conversation_net_error_label);
							} else if (activity.getXMPPService().isGroupExist(
									groupName)) {
								ToolUtil.showShortToast(getActivity(),
										R.string.add_group_exist);
							} else {
								activity.getXMPPService().addRosterGroup(
										groupName);
								ToolUtil.showShortToast(getActivity(),
										R.string.add_group_succeed);

								contactBtn.setChecked(true);
								vPager.setCurrentItem(0);
							}
						}
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/** 联系人的viewpage. */
	public void getContactListFragment() {
		// Both fields are null until onViewCreated has run; calls before that do nothing.
		if (contactListFragment != null) {
			contactListFragment.refreshList();
		}
	}

	/** 群聊的viewpage. */
	public void getGroupChatListFragment() {
		if (groupChatListFragment != null) {
			groupChatListFragment.refreshList();
		}
	}

	/**
	 * viewpage 改变时候对应的指示器变化
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int i, float v, int i1) {

		}

		// 选中对应的tab
		public void onPageSelected(int i) {
			// Only indices 0 and 1 exist; any other index leaves the buttons unchanged.
			switch (i) {
// 联系人模块
			case 0:
				contactBtn.setChecked(true);
				break;
// 群聊模块
			case 1:
				groupBtn.setChecked(true);
				break;
			}
		}

		public void onPageScrollStateChanged(int i) {
		}
	}

	@Override
	public void onConnectionStatusChanged(int connectedState, String reason) {
	}

}
