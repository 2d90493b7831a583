package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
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

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.adapter.MyFragmentPagerAdapter;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.CustomerManagementPopupwindow;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Three pager pages map to the title bar buttons: recent chats 0 (left), group chats 1 (middle),
 * contacts 2 (right). Each button has a counter view whose visibility only shows whether there are
 * unread items.
 */
public class CustomerManagementFragment extends BaseFragment implements View.OnClickListener, OnUnreadCountChangeListener {

	private RecentChatListFragment recentChatListFragment;
	private ContactListFragment contactListFragment;
	private GroupChatListFragment groupChatListFragment;
	private ArrayList<Fragment> fragmentsList;
	@InjectView(R.id.vPager)
	private ViewPager vPager;
	@InjectView(R.id.fragment_title_bar_left_button_id)
	private View titleBarleftBtn;
	@InjectView(R.id.fragment_title_bar_middle_button_id)
	private View titleBarMiddleBtn;
	@InjectView(R.id.fragment_title_bar_right_button_id)
	private View titleBarRightBtn;

	@InjectView(R.id.fragment_title_bar_left_counter_id)
	private View titleBarleftCounterTv;
	@InjectView(R.id.fragment_title_bar_middle_counter_id)
	private View titleBarMiddleCounterTv;
	@InjectView(R.id.fragment_title_bar_right_counter_id)
	private View titleBarRightCounterTv;
	//左边按钮
	private final int TITLE_BAR_TYPE_LEFT = R.id.fragment_title_bar_left_button_id;
	//中间按钮
	private final int TITLE_BAR_TYPE_MIDDLE = R.id.fragment_title_bar_middle_button_id;
	//右边按钮
	private final int TITLE_BAR_TYPE_RIGHT = R.id.fragment_title_bar_right_button_id;
	
	//显示"更多"的popwindow
	@InjectView(R.id.account_show_more)
	private View showMoreBtn;
	private CustomerManagementPopupwindow popwin;
	
	private MainActivity activity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View homeLayout = inflater.inflate(R.layout.customer_management_fragment_layout, container, false);
		return homeLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initFragments(); // 初始化fragments
		registerListener();
		// Must run after initFragments, so that the selected left button matches page 0.
		setBtnBgMethod(R.id.fragment_title_bar_left_button_id);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; the dialogs use this field for isConnected and the XMPP
		// service.
		this.activity = (MainActivity)activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recounts on every resume, so the right counter reflects rows changed while the fragment
		// was hidden.
		updateUnReadContacttChatLogFromDb(); //更新右侧未读数
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/** 
	* registerListener
	* |-description 注册监听事件
	*/
	private void registerListener(){
		titleBarleftBtn.setOnClickListener(this);
		titleBarMiddleBtn.setOnClickListener(this);
		titleBarRightBtn.setOnClickListener(this);
		showMoreBtn.setOnClickListener(this);
	}
	

	/** 
	* initFragments
	* |-description 初始化fragments
	*/
	private void initFragments() {
		recentChatListFragment = new RecentChatListFragment(); //最近联系人
		// Only the recent and group chat pages report unread counts through this listener. The
		// contacts page registers none here, so the right counter is set by
		// updateUnReadContacttChatLogFromDb.
		recentChatListFragment.setOnUnreadCountChangeListener(this);
		groupChatListFragment = new GroupChatListFragment(); // 群聊
		groupChatListFragment.setOnUnreadCountChangeListener(this);
		contactListFragment = new ContactListFragment(); // 联系人

		fragmentsList = new ArrayList<Fragment>();// viewpage 数据的集合
		// The order of these adds fixes the indices used by onClick, onPageSelected and the
		// dialogs.
		fragmentsList.add(recentChatListFragment);
		fragmentsList.add(groupChatListFragment);
		fragmentsList.add(contactListFragment);

		// 绑定viewpage适配器
		vPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		vPager.setCurrentItem(0);// 设置默认第一页
		// 设置视图改变监听
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/** 群聊的viewpage. */
	public int refreshGroupChatList() {
		// Returns 0 and leaves the counter's visibility untouched when the group chat page has not
		// been created yet.
		int counter = 0;
		if (groupChatListFragment != null) {
			counter = groupChatListFragment.refreshList(); // 更新list
			if (counter > 0) {
				titleBarMiddleCounterTv.setVisibility(View.VISIBLE);
			} else {
				titleBarMiddleCounterTv.setVisibility(View.GONE);
			}
		}
		return counter;
	}

	/** 联系人的viewpage. */
	public void refreshContactList() {
		if (contactListFragment != null) {
			contactListFragment.refreshList();
		}
		// Contact refresh also recounts unread rows from the database, because that counter gets
		// no listener callback.
		updateUnReadContacttChatLogFromDb(); // 刷新消息个数
	}

	// 获取最近消息记录
	public int refreshRecentChatList() {
		int counter = 0;
		if (recentChatListFragment != null) {
			counter = recentChatListFragment.refreshList();
			if (counter > 0) {
				titleBarleftCounterTv.setVisibility(View.VISIBLE);
			} else {
				titleBarleftCounterTv.setVisibility(View.GONE);
			}
		}
		return counter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 最近消息
		case R.id.fragment_title_bar_left_button_id:
			setBtnBgMethod(R.id.fragment_title_bar_left_button_id);
			vPager.setCurrentItem(0);
			break;
		//我的群聊
		case R.id.fragment_title_bar_middle_button_id:
			setBtnBgMethod(R.id.fragment_title_bar_middle_button_id);
			vPager.setCurrentItem(1);
			break;
		//我的客户
		case R.id.fragment_title_bar_right_button_id:
			setBtnBgMethod(R.id.fragment_title_bar_right_button_id);
			vPager.setCurrentItem(2);
			break;
		case R.id.account_show_more: {
			
			// The popup is created once and reused; this fragment handles its buttons through the
			// cases below.
			if (popwin == null) {
				popwin = new CustomerManagementPopupwindow(getActivity(), showMoreBtn);
				popwin.setOnClickListener(this);
			}
			Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.customer_show_more_up_anim);
			// Keeps the button in the animation's end state after it finishes.
			anim.setFillAfter(true);
			showMoreBtn.startAnimation(anim);
			
			popwin.show();
			break;
		}
		case R.id.send_ad_btn:
			dismissPopwin();
			startActivity(AdListActivity.class);
			break;
		//添加好友
		case R.id.add_friend_btn:
			dismissPopwin();
			startActivity(AddFriendActivity.class);
			break;
		//新建分组
		case R.id.add_group_btn:
			dismissPopwin();
			showAddGroupDialog();
			break;
		 //新建群组
		case R.id.add_groupchat_btn:
			dismissPopwin();
			showCreateChatRoomDialog() ;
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
	
	//更新右侧未读记录数
	private void updateUnReadContacttChatLogFromDb() {
		Activity activity = getActivity();
		int counter = 0;
		// When detached, the count stays 0 and the right counter is hidden.
		if (activity != null) {
			// Counts rows with direction=0, delivery_status=0 and no room_jid, so messages tied to
			// a chat room are left out.
			Cursor unReadContacttChatLogCursor = activity.getContentResolver().query(
					ChatProvider.CONTENT_URI,
					null,
					"direction=0 and delivery_status=0 and room_jid IS NULL",
					null,
					null);
			counter = unReadContacttChatLogCursor.getCount();
			unReadContacttChatLogCursor.close();
		}
		if (counter > 0) {
			titleBarRightCounterTv.setVisibility(View.VISIBLE);
		} else {
			titleBarRightCounterTv.setVisibility(View.GONE);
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
						// Blank names are ignored; the dialog still closes.
						if (!TextUtils.isEmpty(name)) {
							if (!activity.isConnected()) {
								ToolUtil.showShortToast(getActivity(),
										R.string.conversation_net_error_label);
							} else {
								// Uses an empty nick name when no account is stored.
								String nickName = SharedPreferenceUtil
										.getString(
												"USER_ACCOUNT",
												"");
								activity.getXMPPService().createChatRoom(
										nickName, name);
								activity.getXMPPService().getSmack().getMUCManager().GetMyMucs();
								// The toast is shown right after the call, without waiting for a
								// server result.
								ToolUtil.showShortToast(getActivity(),
										R.string.toast_groupchat_create_succeed);

								// 跳转到群聊List
								setBtnBgMethod(R.id.fragment_title_bar_middle_button_id);
								// If the page changes, onPageSelected calls setBtnBgMethod again
								// with the same id.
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

								// 跳转到联系人List
								setBtnBgMethod(R.id.fragment_title_bar_right_button_id);
								// After a roster group is added, the view switches to the contacts
								// page (index 2).
								vPager.setCurrentItem(2);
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
	
	/**
	 * Leaves exactly one title bar button selected; an unknown id changes nothing.
	 */
	private void setBtnBgMethod(int typeId) {
		switch (typeId) {
		case R.id.fragment_title_bar_left_button_id:
			titleBarleftBtn.setSelected(true);
			titleBarMiddleBtn.setSelected(false);
			titleBarRightBtn.setSelected(false);
			break;
		case R.id.fragment_title_bar_middle_button_id:
			titleBarleftBtn.setSelected(false);
			titleBarMiddleBtn.setSelected(true);
			titleBarRightBtn.setSelected(false);
			break;
		case R.id.fragment_title_bar_right_button_id:
			titleBarleftBtn.setSelected(false);
			titleBarMiddleBtn.setSelected(false);
			titleBarRightBtn.setSelected(true);
			break;
		default:
			break;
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
			// Keeps the title bar selection in step when the user swipes between pages.
			switch (i) {
				//最近联系人
				case 0:
					setBtnBgMethod(R.id.fragment_title_bar_left_button_id);
				break;
				//群聊
				case 1:
					setBtnBgMethod(R.id.fragment_title_bar_middle_button_id);
				break;
				//联系人
				case 2:
					setBtnBgMethod(R.id.fragment_title_bar_right_button_id);
				break;
			}
		}

		public void onPageScrollStateChanged(int i) {
		}
	}

	/**
	 * These callbacks only toggle visibility; the count value itself is never displayed.
	 */
	@Override
	public void onRecentChatUnreadCountChange(int count) {
		if (count > 0) {
			titleBarleftCounterTv.setVisibility(View.VISIBLE);
		} else {
			titleBarleftCounterTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onContactChatUnreadCountChange(int count) {
		if (count > 0) {
			titleBarRightCounterTv.setVisibility(View.VISIBLE);
		} else {
			titleBarRightCounterTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGroupChatUnreadCountChange(int count) {
		if (count > 0) {
			titleBarMiddleCounterTv.setVisibility(View.VISIBLE);
		} else {
			titleBarMiddleCounterTv.setVisibility(View.GONE);
		}
	}
	
}
