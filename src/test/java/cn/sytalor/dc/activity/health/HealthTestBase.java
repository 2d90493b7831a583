package cn.sytalor.dc.activity.health;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Logs the doctor in and opens the chat with a patient as its callers do (no service); the health
 * screens start from its buttons and from the health bubbles in it. No XMPP connection is needed.
 */
public abstract class HealthTestBase extends PlatformTestBase {

	protected void login() throws Exception {
		login("13800000001", "123456");
	}

	protected ChatActivity openChat(String account, String alias) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.setData(Uri.parse(account + "@cluster.openfire"))
				.putExtra(ChatActivity.INTENT_EXTRA_ALIAS, alias)
				.putExtra(ChatActivity.INTENT_EXTRA_SERVICE_ID, "null")
				.putExtra(ChatActivity.INTENT_EXTRA_SERVICE_TYPE, "null");
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** Clicks a view of the opener and builds the screen it starts. */
	protected static <T extends Activity> T open(Activity opener, int viewId, Class<T> screen) throws Exception {
		opener.findViewById(viewId).performClick();
		return start(opener, screen);
	}

	/** Builds the screen the opener has just started. */
	protected static <T extends Activity> T start(Activity opener, Class<T> screen) throws Exception {
		Intent next = waitForNextActivity(opener);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The list's own rows (without a pull header or footer). */
	protected static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && rows(list).getCount() == count;
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view's height once the screen is laid out on a 480x800 display. */
	protected static int height(Activity a, View view) {
		layOut(a);
		return view.getHeight();
	}

	/** The texts that the screen shows. */
	protected static List<String> words(Activity a) {
		List<String> words = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), words);
		return words;
	}

	private static void collect(View view, List<String> words) {
		if (view instanceof TextView && view.isShown()) {
			words.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), words);
		}
	}
}
