/*
 * Covers three screens under the personal tab. The message-settings check boxes must persist
 * across fresh openings. Feedback sent from its screen is added to the list at once and then
 * posted to the test server. The about screen shows the version. Every screen is rebuilt from the
 * intent the main screen starts, so a value seen on a later instance proves it was stored and not
 * just kept in memory.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.platform.bean.SuggestMsgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PersonalCenterTestBase {

	private static boolean checked(android.app.Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void messageSettingsAreStored() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_message_settings).performClick();
		MessageSettingsActivity settings = Robolectric.buildActivity(MessageSettingsActivity.class,
				waitForNextActivity(main)).setup().get();
		assertTrue(checked(settings, R.id.remind_bell));
		// The tap goes to the row layout, not to the box itself, and must still toggle the bell
		// setting.
		settings.findViewById(R.id.remind_bell_layout).performClick();
		assertFalse(checked(settings, R.id.remind_bell));

		main.findViewById(R.id.personal_message_settings).performClick();
		MessageSettingsActivity again = Robolectric.buildActivity(MessageSettingsActivity.class,
				waitForNextActivity(main)).setup().get();
		assertTrue(checked(again, R.id.remind_message));
		assertFalse(checked(again, R.id.remind_bell));
		assertTrue(checked(again, R.id.remind_vibration));

		// switching notifications off hides and switches off both
		again.findViewById(R.id.remind_message).performClick();
		// Turning messages off hides the sub-options and also clears vibration; the third instance
		// then reads both back as stored.
		assertFalse(again.findViewById(R.id.remind_message_sublayout).isShown());
		assertFalse(checked(again, R.id.remind_vibration));
		main.findViewById(R.id.personal_message_settings).performClick();
		MessageSettingsActivity third = Robolectric.buildActivity(MessageSettingsActivity.class,
				waitForNextActivity(main)).setup().get();
		assertFalse(checked(third, R.id.remind_message));
		assertFalse(checked(third, R.id.remind_vibration));
	}

	@Test
	public void feedbackIsSentAndShown() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_more_settings).performClick();
		MoreSettingsActivity more = Robolectric.buildActivity(MoreSettingsActivity.class,
				waitForNextActivity(main)).setup().get();
		more.findViewById(R.id.feedback).performClick();
		SuggestFeedbackActivity feedback = Robolectric.buildActivity(SuggestFeedbackActivity.class,
				waitForNextActivity(more)).setup().get();
		ListView list = (ListView) feedback.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());

		// Taken before sending, so the wait below can tell the feedback request apart from
		// requests made while the screen loaded.
		final int requests = server.getRequestCount();
		((EditText) feedback.findViewById(R.id.chat_text_input)).setText("希望增加夜间值班提醒");
		feedback.findViewById(R.id.btn_send).performClick();
		// The message shows locally before any reply arrives: the click alone grows the list from
		// one row to two and clears the input.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("希望增加夜间值班提醒", ((SuggestMsgEntity) list.getAdapter().getItem(1)).getText());
		assertEquals("", ((EditText) feedback.findViewById(R.id.chat_text_input)).getText().toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.getRequestCount() > requests;
			}
		});
		// After the request arrives, its reply still has to reach the app; the pause and the idle
		// main looper let the reply's callback post any toast before it is read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the failure toast is ruled out, so this check also passes when no toast was shown.
		assertNotEquals(feedback.getString(R.string.personal_center_send_suggest_feedback_failure),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_more_settings).performClick();
		MoreSettingsActivity more = Robolectric.buildActivity(MoreSettingsActivity.class,
				waitForNextActivity(main)).setup().get();
		more.findViewById(R.id.about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, waitForNextActivity(more)).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}
}
