/*
 * Tests registration in three steps: nickname, phone number and code, then password, then a
 * summary that leads back to login. Step one asks the server for a code and reads it back, and
 * each step is built from the intent the previous one started, so the phone number and nickname
 * travel through the extras. Wrong codes, digits-only passwords and a second code request within a
 * minute are refused, the last two before any request is sent.
 */
package cn.sytalor.dc.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest extends PlatformTestBase {

	/**
	 * Used for every request in this class; the server keeps codes per number, so tests read back
	 * the code for this number.
	 */
	private static final String PHONE = "13900001234";

	/**
	 * Resets the code timestamp before each test so that a request from an earlier test does not
	 * trip the one-minute rule.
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
	 * Polls the latest toast until it matches, because some toasts follow server replies.
	 */
	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Step one with the nickname and phone entered and a code sent to the phone. */
	private RegisterUserStepOneActivity stepOneWithCodeSent() throws Exception {
		RegisterUserStepOneActivity one = Robolectric.buildActivity(RegisterUserStepOneActivity.class).setup().get();
		type(one, R.id.edit_text_account_id, "小周");
		type(one, R.id.edit_text_phone_id, PHONE);
		one.findViewById(R.id.get_auth_code_id).performClick();
		// Returns only after the success toast, so the server has issued the code by then.
		waitForToast(one.getString(R.string.toast_get_oauth_code_success_tip));
		return one;
	}

	@Test
	public void newAccountIsRegisteredInThreeStepsAndCanLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register link starts step one; the test builds step one itself in the helper.
		login.findViewById(R.id.register_btn).performClick();
		assertEquals(RegisterUserStepOneActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		RegisterUserStepOneActivity one = stepOneWithCodeSent();
		type(one, R.id.edit_text_auth_code_id, server.getLastCode(PHONE));
		one.findViewById(R.id.button_login_id).performClick();
		// Step one starts step two only once the server has accepted the code.
		Intent toTwo = waitForNextActivity(one);

		RegisterUserStepTwoActivity two = Robolectric.buildActivity(RegisterUserStepTwoActivity.class, toTwo).setup().get();
		type(two, R.id.edit_text_pwd_id, "zhou2024");
		type(two, R.id.edit_text_pwd_again_id, "zhou2024");
		two.findViewById(R.id.button_next_id).performClick();
		// Step two sends the password to the server and starts step three when it answers.
		Intent toThree = waitForNextActivity(two);

		RegisterUserStepThreeActivity three = Robolectric.buildActivity(RegisterUserStepThreeActivity.class, toThree).setup().get();
		// Step three shows the phone number carried in from the earlier steps.
		assertEquals(PHONE, ((TextView) three.findViewById(R.id.register_phone_number_id)).getText().toString());
		three.findViewById(R.id.button_next_id).performClick();
		// Step three starts login without a request, so the intent is read at once.
		Intent toLogin = shadowOf(three).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// the new account logs in; it has not applied for authentication yet
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(again, R.id.edit_text_account_id, PHONE);
		type(again, R.id.edit_text_password_id, "zhou2024");
		again.findViewById(R.id.button_login_id).performClick();
		// A new account has not applied for authentication, so the router opens the form.
		assertEquals(DoctorAuthenticationActivity.class.getName(),
				waitForNextActivity(again).getComponent().getClassName());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		RegisterUserStepOneActivity one = stepOneWithCodeSent();
		int code = Integer.parseInt(server.getLastCode(PHONE));
		// Adding one modulo 10000 and padding to four digits always gives another four-digit code:
		// 0042 becomes 0043 and 9999 becomes 0000.
		type(one, R.id.edit_text_auth_code_id, String.format("%04d", (code + 1) % 10000));
		one.findViewById(R.id.button_login_id).performClick();

		waitForToast("验证码错误");
		assertNull(shadowOf(one).getNextStartedActivity());
	}

	@Test
	public void passwordOfDigitsOnlyIsRefused() throws Exception {
		// Step two is built with the extras step one would pass, skipping the code exchange.
		Intent intent = new Intent().putExtra("registerPhone", PHONE).putExtra("registerUserName", "小周");
		RegisterUserStepTwoActivity two = Robolectric.buildActivity(RegisterUserStepTwoActivity.class, intent).setup().get();
		type(two, R.id.edit_text_pwd_id, "20240601");
		type(two, R.id.edit_text_pwd_again_id, "20240601");
		two.findViewById(R.id.button_next_id).performClick();

		assertEquals(two.getString(R.string.toast_setting_pwd_number), ShadowToast.getTextOfLatestToast());
		// A refused password is cleared from the first field.
		assertEquals("", ((EditText) two.findViewById(R.id.edit_text_pwd_id)).getText().toString());
		Thread.sleep(200);
		// The pause lets any stray request arrive; zero shows the digits-only check runs locally.
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void sameNumberGetsOneCodeAMinute() throws Exception {
		RegisterUserStepOneActivity one = stepOneWithCodeSent();
		one.findViewById(R.id.get_auth_code_id).performClick();
		// The refusal comes at once with no wait, and the count of 1 shows that the second press
		// sent nothing.
		assertEquals("一分钟内只能获取验证码一次，请稍后重试……", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.getRequestCount());

		// a minute after the reply the number may ask again
		DoctorClientApplication.lastGetCodeTime -= 61 * 1000;
		one.findViewById(R.id.get_auth_code_id).performClick();
		waitForToast(one.getString(R.string.toast_get_oauth_code_success_tip));
		// Now the request goes out, making two in all.
		assertEquals(2, server.getRequestCount());
	}
}
