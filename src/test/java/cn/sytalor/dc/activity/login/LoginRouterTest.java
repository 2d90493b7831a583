/*
 * Checks which screen each routing outcome opens for the seed doctors, and what that screen shows.
 * Each test logs in with a fresh login screen, optionally in the on-duty mode, waits for the
 * started intent and asserts that the login screen finished. Each target screen is then built from
 * that intent to check the text the router passed on.
 */
package cn.sytalor.dc.activity.login;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The screen each outcome of the login-mode request opens (seed doctors 13800000002..5). */
@RunWith(RobolectricTestRunner.class)
public class LoginRouterTest extends PlatformTestBase {

	/**
	 * Holds the login screen of the latest logIn call; each call replaces it.
	 */
	private LoginActivity login;

	/**
	 * Every seed doctor's password is "123456"; onDuty picks the work mode in the dialog before
	 * the credentials are typed.
	 */
	private Intent logIn(String account, boolean onDuty) throws Exception {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		if (onDuty) {
			login.findViewById(R.id.layout_mode_id).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.work_text_id).performClick();
		}
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText(account);
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		Intent next = waitForNextActivity(login);
		// The login screen finishes for every outcome, even when the router sends the doctor back
		// to login.
		assertTrue(login.isFinishing());
		return next;
	}

	@Test
	public void onDutyWithoutATeamGoesBackToLogin() throws Exception {
		// Logging in on duty without a team restarts login and explains why in a toast from the
		// server.
		Intent next = logIn("13800000002", true);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("您还未加入任何团队，请加入团队后再登录。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authenticationUnderWayOpensTheWaitingScreen() throws Exception {
		Intent next = logIn("13800000003", false);
		assertEquals(DoctorAuthenticationUnderwayActivity.class.getName(), next.getComponent().getClassName());
		DoctorAuthenticationUnderwayActivity underway = Robolectric
				.buildActivity(DoctorAuthenticationUnderwayActivity.class, next).setup().get();
		// The waiting screen's title is the only thing this route shows.
		assertEquals(underway.getString(R.string.doctor_authentication_underway_title),
				((TextView) underway.findViewById(R.id.title_text_id)).getText().toString());
	}

	@Test
	public void failedAuthenticationShowsTheReason() throws Exception {
		Intent next = logIn("13800000004", false);
		assertEquals(DoctorAuthenticationFailActivity.class.getName(), next.getComponent().getClassName());
		DoctorAuthenticationFailActivity fail = Robolectric
				.buildActivity(DoctorAuthenticationFailActivity.class, next).setup().get();
		// The screen puts 失败原因： in front of the reason the server sent.
		assertEquals("失败原因：执业证书照片不清晰，请重新上传。",
				((TextView) fail.findViewById(R.id.fail_reason_text_id)).getText().toString());
	}

	@Test
	public void notYetAppliedOpensTheAuthenticationForm() throws Exception {
		Intent next = logIn("13800000005", false);
		assertEquals(DoctorAuthenticationActivity.class.getName(), next.getComponent().getClassName());
	}
}
