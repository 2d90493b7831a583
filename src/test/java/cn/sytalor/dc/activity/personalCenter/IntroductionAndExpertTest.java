/*
 * Edits the doctor's introduction and expert areas through their screens. It checks that each
 * saved text lands in local preferences and that, once those are cleared, it comes back from the
 * server. The edit helper opens a screen from its personal centre row, waits for the server's
 * current text, lets the requests settle, replaces the text and saves. It returns once the screen
 * finishes. The expert screen also lists the diseases from the server below its field, and the
 * test checks those labels in order.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IntroductionAndExpertTest extends PersonalCenterTestBase {

	/** Opens the row's screen, waits for the server's text, replaces it and saves. */
	private <T extends Activity> void edit(MainActivity main, int row, Class<T> screen, int field,
			String expected, String text) throws Exception {
		main.findViewById(row).performClick();
		final T activity = Robolectric.buildActivity(screen, waitForNextActivity(main)).setup().get();
		final EditText edit = (EditText) activity.findViewById(field);
		// The expected string is the text the server holds before the edit, so a match shows the
		// screen's load has been applied.
		waitForText(edit, expected);
		// the screen's own request refills the field when it comes back
		waitForQuiet();
		edit.setText(text);
		// The title bar's right-hand text saves. The screen finishing is the only completion
		// signal the helper waits for.
		activity.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static void waitForText(final EditText edit, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(edit.getText().toString());
			}
		});
	}

	@Test
	public void introductionAndExpertAreasAreStoredAndShownAgain() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		edit(main, R.id.personal_introduction, PersonalIntroductionActivity.class, R.id.doctor_introduction,
				"从事中医内科临床工作二十年。", "从事中医内科临床工作二十余年，擅长调理。");
		// The preference is read as soon as edit returns, so the screen must have stored its local
		// copy by the time it finished.
		assertEquals("从事中医内科临床工作二十余年，擅长调理。", SharedPreferenceUtil.getString("DESCRIPTION", ""));
		edit(main, R.id.personal_expert, PersonalExpertActivity.class, R.id.doctor_specialty,
				"脾胃病、失眠的中医调理", "脾胃病、失眠、头痛");
		assertEquals("脾胃病、失眠、头痛", SharedPreferenceUtil.getString("EXPERT_AREA", ""));

		// without the local copies both screens show what the server stored
		SharedPreferenceUtil.putString("DESCRIPTION", "");
		// With both local copies empty, the reopened screens can only fill their fields from the
		// server's reply.
		SharedPreferenceUtil.putString("EXPERT_AREA", "");
		main.findViewById(R.id.personal_introduction).performClick();
		PersonalIntroductionActivity introduction = Robolectric.buildActivity(PersonalIntroductionActivity.class,
				waitForNextActivity(main)).setup().get();
		// Matching the edited text here shows the edit was stored on the server, not only locally.
		waitForText((EditText) introduction.findViewById(R.id.doctor_introduction), "从事中医内科临床工作二十余年，擅长调理。");
		main.findViewById(R.id.personal_expert).performClick();
		PersonalExpertActivity expert = Robolectric.buildActivity(PersonalExpertActivity.class,
				waitForNextActivity(main)).setup().get();
		waitForText((EditText) expert.findViewById(R.id.doctor_specialty), "脾胃病、失眠、头痛");

		// the doctor's diseases from the server are listed under the field
		final LinearLayout diseases = (LinearLayout) expert.findViewById(R.id.is_show_send_address_layout_id);
		// Three rows are expected, and their labels match the three items of the saved expert text
		// in the same order.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return diseases.getChildCount() == 3;
			}
		});
		assertEquals("脾胃病", ((TextView) diseases.getChildAt(0).findViewById(R.id.town_text_id)).getText().toString());
		assertEquals("失眠", ((TextView) diseases.getChildAt(1).findViewById(R.id.town_text_id)).getText().toString());
		assertEquals("头痛", ((TextView) diseases.getChildAt(2).findViewById(R.id.town_text_id)).getText().toString());
	}
}
