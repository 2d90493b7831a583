/*
 * Tests the system-message flow end to end. Rows inserted into SystemMessageProvider drive the
 * unread badge on the main screen. The message list shows them newest first, a tap opens a dialog
 * and marks the row read, and a long press offers deletion through a popup. The helpers write and
 * count provider rows directly and search every window's view tree, because the delete action
 * lives in a popup window outside the activity's own views.
 */
package cn.sytalor.dc.activity.index;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.db.SystemMessageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest extends PlatformTestBase {

	/** A system message as the XMPP client stores it (rows belong to the logged-in account). */
	private static void receive(String title, String message, long date) {
		// Each row starts with delivery_status 0; after a tap the test counts rows with
		// delivery_status 1 to see which one was marked read.
		ContentValues cv = new ContentValues();
		cv.put("type", 1);
		cv.put("title", title);
		cv.put("message", message);
		cv.put("date", date);
		cv.put("delivery_status", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(SystemMessageProvider.CONTENT_URI, cv);
	}

	private static int count(String where) {
		// The projection is null and there are no selection arguments, so where must be a complete
		// SQL condition with literal values. The cursor is closed before returning, so repeated
		// counts leave no cursor open.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SystemMessageProvider.CONTENT_URI,
				null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The view with this text in any window on screen (the quick-action bar is a popup window). */
	private static View findInWindows(String text) throws Exception {
		// WindowManagerGlobal is not public API, so it is reached by reflection. getViewRootNames
		// lists every attached window, including popups that the activity's view tree does not
		// contain.
		Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
		Object global = globalClass.getMethod("getInstance").invoke(null);
		String[] names = (String[]) globalClass.getMethod("getViewRootNames").invoke(global);
		Method rootView = globalClass.getMethod("getRootView", String.class);
		for (String name : names) {
			View found = find((View) rootView.invoke(global, name), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals text. Buttons
	 * also match, since they extend TextView.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void waitForBadge(final TextView badge, final String count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both checks are needed: a hidden badge may still hold a number, and visibility
				// alone would accept any count.
				return badge.isShown() && count.equals(badge.getText().toString());
			}
		});
	}

	@Test
	public void systemMessagesAreListedMarkedReadAndDeleted() throws Exception {
		// Logs in through the real login screen; the intent it then starts is used to build
		// MainActivity, so the badge belongs to a logged-in session.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForNextActivity(login)).setup().get();
		final TextView badge = (TextView) main.findViewById(R.id.index_frament_message_tip_text_id);
		// No rows exist yet, so the badge starts hidden.
		assertFalse(badge.isShown());
		// the doctor's messages, as the XMPP client stores them; the home tab's message button counts them
		receive("系统通知", "欢迎使用医生端", System.currentTimeMillis() - 60000);
		// One minute newer than the first message, so it is expected at adapter position 0.
		receive("审核通知", "您的认证已通过", System.currentTimeMillis());
		waitForBadge(badge, "2");

		main.findViewById(R.id.index_frament_title_right_btn_id).performClick();
		Intent next = waitForNextActivity(main);
		assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
		MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, next).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.msg_list);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("审核通知", ((TextView) newest.findViewById(R.id.name)).getText().toString());

		// a tap shows the message and marks it read
		list.performItemClick(newest, 0, 0);
		// The dialog's decor view is searched for the message body, which proves the tap shows the
		// full text.
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您的认证已通过"));
		// Exactly one row now has delivery_status 1, and the badge falls from 2 to 1.
		assertEquals(1, count("delivery_status = 1"));
		waitForBadge(badge, "1");

		// a long press offers to delete it
		View oldest = list.getAdapter().getView(1, null, list);
		// The listener is called directly with position 1 and id 1, the older message.
		list.getOnItemLongClickListener().onItemLongClick(list, oldest, 1, 1);
		View action = findInWindows("删除消息");
		// The matched text view may carry no click listener itself, so the loop climbs to the
		// nearest ancestor that has one.
		while (!action.hasOnClickListeners()) {
			action = (View) action.getParent();
		}
		action.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// The deleted row must be gone from the provider too, not only from the adapter.
		assertEquals(0, count("title = '系统通知'"));
	}
}
