/*
 * Tests password recovery by phone number against the test server. A code is requested, read back
 * from the server and entered; success returns to login, and the new password recorded by the
 * server must log in. An unregistered number gets no code, and submitting any code is refused with
 * the server's answer without leaving the screen.
 */
package cn.sytalor.dc.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.app.DoctorClientApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest extends PlatformTestBase {

	/**
	 * Runs before each test, because a request made in an earlier test within the minute would
	 * otherwise be refused on the spot.
	 */
	@Before
	public void resetCodeThrottle() {
		// the app keeps the time of the last code request in a static field
		DoctorClientApplication.lastGetCodeTime = 0;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Polls the latest toast, because the toasts below follow server replies; equals on the
	 * expected text also copes with no toast yet.
	 */
	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void passwordIsRecoveredByPhoneAndCode() throws Exception {
		// The recovery screen is reached from the login screen's link, which proves the route
		// before the form is used.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_pwd_btn).performClick();
		Intent toFind = shadowOf(login).getNextStartedActivity();
		assertEquals(FindPasswordActivity.class.getName(), toFind.getComponent().getClassName());

		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, toFind).setup().get();
		type(find, R.id.edit_text_phone_id, "13800000001");
		find.findViewById(R.id.get_auth_code_id).performClick();
		// The code is read only after the success toast, because the server records it when it
		// answers.
		waitForToast(find.getString(R.string.toast_get_oauth_code_success_tip));
		// The server keeps the last code issued for each number, which here stands in for the text
		// message.
		type(find, R.id.edit_text_auth_code_id, server.getLastCode("13800000001"));
		find.findViewById(R.id.view_right_layout_text).performClick();

		// After a successful submission the form starts the login screen and finishes itself.
		Intent toLogin = waitForNextActivity(find);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue(find.isFinishing());
		assertEquals(find.getString(R.string.toast_submit_success_tip), ShadowToast.getTextOfLatestToast());

		// the new password sent to the phone is the one that logs in
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(again, R.id.edit_text_account_id, "13800000001");
		// The server's last password for the number is the one it generated on recovery, so this
		// login proves the reset took effect.
		type(again, R.id.edit_text_password_id, server.getLastPassword("13800000001"));
		again.findViewById(R.id.button_login_id).performClick();
		assertEquals(MainActivity.class.getName(), waitForNextActivity(again).getComponent().getClassName());
	}

	@Test
	public void unknownNumberGetsTheServersAnswer() throws Exception {
		// Built with no intent, as the form needs nothing from the login screen.
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.edit_text_phone_id, "13911112222");
		find.findViewById(R.id.get_auth_code_id).performClick();
		waitForToast(find.getString(R.string.toast_this_phone_no_register_tip));
		// Null shows the server issued no code for the unknown number.
		assertNull(server.getLastCode("13911112222"));

		type(find, R.id.edit_text_auth_code_id, "1234");
		find.findViewById(R.id.view_right_layout_text).performClick();
		waitForToast(find.getString(R.string.toast_submit_fail_not_this_user));
		// A refused submission starts nothing.
		assertNull(shadowOf(find).getNextStartedActivity());
	}
}
