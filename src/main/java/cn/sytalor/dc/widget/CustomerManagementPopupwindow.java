/*
 * Wraps a full-screen PopupWindow that holds four NavBarButton actions and is anchored below
 * parentView. The constructor inflates and configures everything, so show, dismiss and
 * setOnClickListener can be called right after construction. However the popup closes, its dismiss
 * listener plays a down animation on parentView. A release above or below the pop_layout panel
 * also closes it.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sytalor.dc.R;

/**
 * 客户管理 popupwindow
 * @ClassName CustomerManagementPopupwindow 
 */
public class CustomerManagementPopupwindow {

	protected Context context;
	protected View parentView;
	private PopupWindow popupWindow;
	protected Handler handler;
	private NavBarButton sendAdBtn;
	private NavBarButton addFriendBtn;
	private NavBarButton addGroupBtn;
	private NavBarButton addGroupChatBtn;

	private View.OnClickListener onClickListener;
	public CustomerManagementPopupwindow(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
		initView();
	}
	protected void initView(){
		final View view = LayoutInflater.from(context).inflate(R.layout.customer_management_popwin_layout,
				null);
		sendAdBtn = (NavBarButton)view.findViewById(R.id.send_ad_btn);
		addFriendBtn = (NavBarButton)view.findViewById(R.id.add_friend_btn);
		addGroupBtn = (NavBarButton)view.findViewById(R.id.add_group_btn);
		addGroupChatBtn = (NavBarButton)view.findViewById(R.id.add_groupchat_btn);
		
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The background drawable is set together with setOutsideTouchable and setFocusable, so
		// the window reacts to touches outside it and to the back key.
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.popwin_default_bg));
		popupWindow.setOutsideTouchable(true);
		 popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// setFillAfter keeps parentView in the animation's end state instead of letting it
				// snap back when the animation finishes.
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.customer_show_more_down_anim);
				animation.setFillAfter(true);
				parentView.startAnimation(animation);
				
			}
		});
		
		/**
		 * 处理弹出显示内容点击屏幕，屏幕内容未消失的Android 代码解决
		 */
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The popup fills the screen, so taps beside the panel land on this root view.
				// Only the y of a release is checked against the panel's top and bottom, which
				// means a tap to the left or right of the panel, but within its height, keeps the
				// popup open.
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.pop_layout);
				int heightTop = layout.getTop();
				int heightBottom = layout.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < heightTop || y > heightBottom) {
						popupWindow.dismiss();
					}
				}
				// Every touch that reaches the root is consumed, so none of them pass through to
				// anything beneath the popup.
				return true;
			}
		});
	
	}
	
	public void show(){
		popupWindow.showAsDropDown(parentView);
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	/**
	 * 为按钮添加监听器
	 * @param listener
	 */
	public void setOnClickListener(View.OnClickListener listener){
		// One listener serves all four buttons, so it must tell them apart by view id. Passing
		// null clears every button's listener.
		sendAdBtn.setOnClickListener(listener);
		addFriendBtn.setOnClickListener(listener);
		addGroupBtn.setOnClickListener(listener);
		addGroupChatBtn.setOnClickListener(listener);
	}
}
