/*
 * Checks the personal centre tab of the main screen after logging in. The header must show the
 * account's profile fields and a placeholder avatar. The exit row must ask for confirmation, then
 * clear the stored account and switch to the login screen.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest extends PersonalCenterTestBase {

	/**
	 * The tab's header views are looked up through the main screen, because the tab lives inside
	 * it.
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void tabShowsTheDoctorsNameAccountTitleAndHospital() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");

		assertEquals("张明", text(main, R.id.doctor_name));
		assertEquals("doc1001", text(main, R.id.doctor_id_code_id));
		assertEquals("副主任医师", text(main, R.id.doctor_title));
		assertEquals("市中医医院", text(main, R.id.doctor_hospital));
		assertEquals("R1001", text(main, R.id.doctor_recommend_code_id));
		// no avatar uploaded yet: the placeholder
		assertNotNull(((ImageView) main.findViewById(R.id.doctor_photo)).getDrawable());
	}

	@Test
	public void logoutClearsTheAccountAndReturnsToLogin() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");

		main.findViewById(R.id.personal_exit).performClick();
		// The latest dialog is the exit confirmation, since tapping the exit row is the last step
		// that opened a dialog.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.dialog_confirm).performClick();

		// The main screen both starts the login screen and finishes itself, as the isFinishing
		// check below confirms.
		Intent next = waitForNextActivity(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Each key is read with an empty default, so these checks pass whether the value was
		// cleared to an empty string or removed.
		assertEquals("", SharedPreferenceUtil.getString("TOKEN", ""));
		assertEquals("", SharedPreferenceUtil.getString("USER_ACCOUNT", ""));
		assertEquals("", SharedPreferenceUtil.getString("NAME", ""));
	}
}
