/*
 * Tests the account screen's password change and mobile change against the test server; both end
 * on the login screen, which must accept the new details. The account screen is opened through the
 * personal tab of a logged-in doctor. Its controller is kept so the test can destroy it and check
 * that its close receiver is gone. Each change screen is built from the intent the account screen
 * started, and server answers are awaited by polling toasts or dialogs.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest extends PersonalCenterTestBase {

	/**
	 * Kept so the password test can destroy the account screen after the change has closed it.
	 */
	private ActivityController<AccountManagementActivity> accountController;

	/**
	 * Logs in as the first seed doctor, opens the personal tab and follows the account management
	 * row.
	 */
	private AccountManagementActivity openAccountManagement() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_account_management).performClick();
		accountController = Robolectric.buildActivity(AccountManagementActivity.class, waitForNextActivity(main)).setup();
		return accountController.get();
	}

	/**
	 * Polls the latest toast, because the refusals below come from server replies.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Sets the text of any EditText on the given screen.
	 */
	private static void set(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The login screen that the change ended in accepts the new credentials. */
	private static void logInAgain(Intent loginIntent, String account, String password) throws Exception {
		// The screen the change ended in must be the login screen before it is built and used.
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		set(login, R.id.edit_text_account_id, account);
		set(login, R.id.edit_text_password_id, password);
		login.findViewById(R.id.button_login_id).performClick();
		assertEquals(MainActivity.class.getName(), waitForNextActivity(login).getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusesWrongOldAndWeakNewThenLogsInAgain() throws Exception {
		AccountManagementActivity account = openAccountManagement();
		account.findViewById(R.id.reset_password_layout).performClick();
		// The reset screen is built from the intent the account screen started.
		final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				waitForNextActivity(account)).setup().get();

		set(reset, R.id.old_password, "123456");
		set(reset, R.id.new_password, "654321");
		set(reset, R.id.again_input_password, "654321");
		reset.findViewById(R.id.view_right_layout_text).performClick();
		// The refusal of the digits-only new password is checked at once, so it is made locally
		// without a request.
		assertEquals(reset.getString(R.string.personal_center_password_not_match), ShadowToast.getTextOfLatestToast());

		set(reset, R.id.old_password, "111111");
		set(reset, R.id.new_password, "abc_123");
		set(reset, R.id.again_input_password, "abc_123");
		reset.findViewById(R.id.view_right_layout_text).performClick();
		// A wrong old password with an acceptable new one reaches the server, whose refusal keeps
		// the screen open.
		waitForToast(reset.getString(R.string.personal_center_old_password_error));
		assertFalse(reset.isFinishing());

		set(reset, R.id.old_password, "123456");
		// The new password is still filled in, so only the old one is corrected.
		reset.findViewById(R.id.view_right_layout_text).performClick();
		Intent next = waitForNextActivity(reset);
		// A successful change finishes the reset screen and starts login.
		assertTrue(reset.isFinishing());
		logInAgain(next, "13800000001", "abc_123");

		// the change's close broadcast ended the account screen, which, once gone, listens no more
		assertTrue(account.isFinishing());
		// Destroying the account screen must unregister its receiver, so no registered receiver
		// may still filter on its action.
		accountController.destroy();
		for (ShadowApplication.Wrapper receiver : shadowOf(account.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.getIntentFilter().hasAction(AccountManagementActivity.action));
		}
	}

	@Test
	public void changeMobileWithACodeThenLogsInWithTheNewNumber() throws Exception {
		AccountManagementActivity account = openAccountManagement();
		account.findViewById(R.id.binded_mobile_layout).performClick();
		final ReplaceMobileActivity replace = Robolectric.buildActivity(ReplaceMobileActivity.class,
				waitForNextActivity(account)).setup().get();

		// The new number must not be one already in use, or the server would refuse the code
		// request.
		String mobile = "13900000009";
		set(replace, R.id.new_mobile, mobile);
		replace.findViewById(R.id.get_auth_code).performClick();
		waitForToast(replace.getString(R.string.personal_center_cod_has_sent));
		String code = server.getLastCode(mobile);
		assertNotNull(code);

		set(replace, R.id.auth_code, code.equals("0000") ? "1111" : "0000");
		replace.findViewById(R.id.view_right_layout_text).performClick();
		waitForToast(replace.getString(R.string.personal_center_auth_code_error));

		set(replace, R.id.auth_code, code);
		replace.findViewById(R.id.view_right_layout_text).performClick();
		// The right code leads to a password dialog; no dialog may exist yet, so null is checked.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		});
		Dialog confirm = ShadowDialog.getLatestDialog();
		((EditText) confirm.findViewById(R.id.dialog_input_edit)).setText("111111");
		// A wrong password is refused by the server with the toast below, and the change is not
		// made.
		confirm.findViewById(R.id.dialog_confirm).performClick();
		waitForToast("密码错误");

		// Submitting again with the same code reopens the password dialog.
		replace.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The poll waits until the latest dialog is showing, since the earlier one may
				// still be the latest for a moment.
				return ShadowDialog.getLatestDialog().isShowing();
			}
		});
		confirm = ShadowDialog.getLatestDialog();
		((EditText) confirm.findViewById(R.id.dialog_input_edit)).setText("123456");
		// The right password completes the change, which finishes the screen and starts login.
		confirm.findViewById(R.id.dialog_confirm).performClick();
		Intent next = waitForNextActivity(replace);
		assertTrue(replace.isFinishing());
		// The new number logs in with the unchanged password, showing the account moved to it.
		logInAgain(next, mobile, "123456");
	}
}
