/*
 * Checks the screen shown after a refused authentication: its retry button clears the stored
 * status and login mode and opens the form again. No server is involved, so both preferences are
 * seeded first, and the screen is started with the reason extra the login router sends.
 */
package cn.sytalor.dc.activity.login;

import android.content.Intent;

import cn.sytalor.dc.R;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorAuthenticationFailActivityTest {

	@Test
	public void againClearsTheStoredStatusAndOpensTheForm() {
		// The stored status and mode stand for what a previous login wrote.
		SharedPreferenceUtil.putString("statusStr", "2");
		SharedPreferenceUtil.putString("dcLoginMode", "2");
		// as the login router opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorAuthenticationFailActivity.class);
		// The reason extra is set even though this test only checks the retry button.
		intent.putExtra("doctorAuthenticationReason", "身份证照片不清晰");
		DoctorAuthenticationFailActivity fail = Robolectric
				.buildActivity(DoctorAuthenticationFailActivity.class, intent).setup().get();

		fail.findViewById(R.id.authentication_again_button_id).performClick();

		// The form is started directly by the button, so no waiting is needed.
		Intent next = shadowOf(fail).getNextStartedActivity();
		assertEquals(DoctorAuthenticationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(fail.isFinishing());
		// A null default would come back if the key were gone, so "" shows the value was
		// overwritten with an empty string.
		assertEquals("", SharedPreferenceUtil.getString("statusStr", null));
		assertEquals("", SharedPreferenceUtil.getString("dcLoginMode", null));
	}
}
