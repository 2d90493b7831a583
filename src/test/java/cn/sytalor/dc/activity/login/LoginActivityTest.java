/*
 * Tests the login screen against the test server: a successful login, a server refusal, checks
 * made before any request, the login mode sent with the routing request, a password that is not
 * remembered, and a token refreshed after it expires. Results are read back through the stored
 * preferences, the team content provider and the file cache. Details that arrive after the main
 * screen starts are polled for with the base class's waitFor.
 */
package cn.sytalor.dc.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.platform.SearchUserInformation;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends PlatformTestBase {

	private LoginActivity startLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Types both fields and presses login; checks come from toasts or from the next started
	 * activity.
	 */
	private static void enter(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.edit_text_account_id)).setText(account);
		((EditText) activity.findViewById(R.id.edit_text_password_id)).setText(password);
		activity.findViewById(R.id.button_login_id).performClick();
	}

	/**
	 * Missing keys read as "", so an assertion on an empty string also covers a key that was never
	 * stored.
	 */
	private static String pref(String key) {
		return SharedPreferenceUtil.getString(key, "");
	}

	@Test
	public void loginStoresTokenAndDoctorDetailsThenOpensMainScreen() throws Exception {
		final LoginActivity activity = startLogin();
		enter(activity, "13800000001", "123456");

		Intent next = waitForNextActivity(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(pref("TOKEN").isEmpty());
		// The stored user account differs from the phone number the doctor typed, which is kept
		// separately under "ACCOUNT".
		assertEquals("doc1001", pref("USER_ACCOUNT"));
		assertEquals("13800000001", pref("ACCOUNT"));
		// Name, hospital, team and job types come from requests made after navigation, so they are
		// polled rather than checked at once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Cursor team = activity.getContentResolver().query(TeamManagerProvider.CONTENT_URI,
						null, null, null, null);
				// The seed doctor's team has three members; the cursor is closed on every poll to
				// avoid leaking one per try.
				int members = team.getCount();
				team.close();
				return "张明".equals(pref("NAME")) && !pref("HOSPITAL_NAME").isEmpty()
						&& members == 3 && FileCache.getInstance().readObject("DoctorJobType") != null;
			}
		});

		// The main screen is built from the router's intent to check that its navigation buttons
		// show.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.navbar_home_btn).isShown());
		assertTrue(main.findViewById(R.id.navbar_personal_center_btn).isShown());
	}

	@Test
	public void wrongPasswordShowsTheServersReason() throws Exception {
		LoginActivity activity = startLogin();
		enter(activity, "13800000001", "654321");

		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The message is the text the server sent, not a string from the app's resources.
				return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The token stays empty, so a failed login stores nothing.
		assertEquals("", pref("TOKEN"));
	}

	@Test
	public void emptyOrShortInputIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity activity = startLogin();
		enter(activity, "", "123456");
		assertEquals(activity.getString(R.string.toast_no_put_account_tip), ShadowToast.getTextOfLatestToast());
		enter(activity, "13800000001", "");
		assertEquals(activity.getString(R.string.toast_no_put_password_tip), ShadowToast.getTextOfLatestToast());
		enter(activity, "13800000001", "12345");
		// Five characters is refused while the six-character "123456" logs in elsewhere, so six is
		// the shortest accepted password.
		assertEquals(activity.getString(R.string.toast_put_wrong_password_tip), ShadowToast.getTextOfLatestToast());
		// The pause gives any stray asynchronous request time to reach the server before the count
		// is checked to be zero.
		Thread.sleep(200);
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void chosenLoginModeIsSentWithTheRouterRequest() throws Exception {
		LoginActivity activity = startLogin();
		activity.findViewById(R.id.layout_mode_id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Choosing the work mode closes the dialog at once.
		dialog.findViewById(R.id.work_text_id).performClick();
		assertFalse(dialog.isShowing());
		enter(activity, "13800000001", "123456");

		Intent next = waitForNextActivity(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// the server echoes the mode it was sent; on duty in a team gives the doctor's ids
		assertEquals("1", pref("dcLoginMode"));
		assertEquals("0", pref("loginModeResultCode"));
		assertEquals("D1001", pref("doctorId"));
	}

	@Test
	public void passwordIsNotFilledInAgainUnlessRemembered() throws Exception {
		LoginActivity activity = startLogin();
		enter(activity, "13800000001", "123456");
		waitForNextActivity(activity);

		// A second login screen prefills the stored account but leaves the password field empty.
		LoginActivity again = startLogin();
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.edit_text_account_id)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.edit_text_password_id)).getText().toString());
	}

	@Test
	public void expiredTokenLogsInAgainSilently() throws Exception {
		LoginActivity activity = startLogin();
		enter(activity, "13800000001", "123456");
		waitForNextActivity(activity);
		final String oldToken = pref("TOKEN");
		// The server stops accepting the old token, and the name is cleared so the poll can tell
		// that fresh details have arrived.
		server.expireToken(oldToken);
		SharedPreferenceUtil.putString("NAME", "");

		// Any request made with the expired token should trigger a new login and then repeat the
		// details request.
		new AsyncHttpClientUtils(activity, false).httpPost(null, "/uums/servlet/searchUserInfoServlet",
				new SearchUserInformation());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the new token is stored and the doctor's details are fetched again with it
				return !pref("TOKEN").isEmpty() && !pref("TOKEN").equals(oldToken)
						&& "张明".equals(pref("NAME"));
			}
		});
		assertNotEquals(oldToken, pref("TOKEN"));
		// The silent login stores the same account as the first one.
		assertEquals("doc1001", pref("USER_ACCOUNT"));
	}
}
