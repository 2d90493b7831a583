/*
 * Forwards screen-on and screen-off broadcasts to one listener, using a receiver registered at
 * runtime on the given context.
 */
package cn.sytalor.dc.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕点亮/熄灭（系统广播 ACTION_SCREEN_ON / ACTION_SCREEN_OFF），通知给 ScreenStateListener。
 * requestScreenStateUpdate 注册，stopScreenStateUpdate 注销。
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenStateChange(boolean isScreenOn);
	}

	private Context mContext;
	private ScreenStateListener mListener;

	/**
	 * The null check drops any broadcast that arrives after stopScreenStateUpdate has cleared the
	 * listener; other actions are ignored.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mListener.onScreenStateChange(true);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mListener.onScreenStateChange(false);
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		// Must follow a requestScreenStateUpdate on this instance, since unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		mContext.unregisterReceiver(mScreenReceiver);
		mListener = null;
	}
}
