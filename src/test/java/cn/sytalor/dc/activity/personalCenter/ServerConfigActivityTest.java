/*
 * Drives the server-address screen opened from the login screen. It checks that the fields start
 * from the stored host and port, and that an invalid host is refused without touching the
 * preferences. It checks that a new host is stored, with port 80 when the port field is empty, and
 * that saving sends the user back to login. It then switches back to the loopback server and
 * checks that a normal login reaches the main screen. Each step rebuilds the activities it needs,
 * so every new screen reads the preferences afresh.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.Intent;
import android.widget.EditText;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigActivityTest extends PlatformTestBase {

	/** Opens the server setting from the login screen's title button. */
	private static ServerConfigActivity openFrom(LoginActivity login) {
		login.findViewById(R.id.login_title_right_btn_id).performClick();
		// The click only records the start request, and getNextStartedActivity takes it off the
		// queue, so a second call with no second click returns null.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ServerConfigActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the create, start, resume and visible steps, so the fields are already
		// filled from the preferences when the test reads them.
		return Robolectric.buildActivity(ServerConfigActivity.class, intent).setup().get();
	}

	private static void save(ServerConfigActivity config, String host, String port) {
		((EditText) config.findViewById(R.id.edit_content)).setText(host);
		((EditText) config.findViewById(R.id.port_content)).setText(port);
		config.findViewById(R.id.view_right_layout_text).performClick();
	}

	private static String text(ServerConfigActivity config, int id) {
		return ((EditText) config.findViewById(id)).getText().toString();
	}

	@Test
	public void hostAndPortAreCheckedSavedAndUsedByTheNextLogin() throws Exception {
		String port = String.valueOf(server.getPort());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ServerConfigActivity config = openFrom(login);
		assertEquals("127.0.0.1", text(config, R.id.edit_content));
		assertEquals(port, text(config, R.id.port_content));

		// An invalid host with an empty port must leave the screen open and both stored values
		// unchanged; otherwise the later steps would no longer reach the test server.
		save(config, "bad host!", "");
		assertFalse(config.isFinishing());
		assertEquals("127.0.0.1", SharedPreferenceUtil.getString("HTTP_SERVER", ""));
		assertEquals(port, SharedPreferenceUtil.getString("HTTP_PORT", ""));

		// another host, no port: saved with port 80; a changed host means logging in again
		save(config, "localhost", "");
		assertTrue(config.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		assertEquals("localhost", SharedPreferenceUtil.getString("HTTP_SERVER", ""));
		assertEquals("80", SharedPreferenceUtil.getString("HTTP_PORT", ""));

		// back to this machine's server replacement
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		config = openFrom(login);
		assertEquals("localhost", text(config, R.id.edit_content));
		assertEquals("80", text(config, R.id.port_content));
		// Restores the test server's host and port; the login at the end can only reach the main
		// screen if this save is stored.
		save(config, "127.0.0.1", port);
		assertTrue(config.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(config).getNextStartedActivity().getComponent().getClassName());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		assertEquals(MainActivity.class.getName(), waitForNextActivity(login).getComponent().getClassName());
	}
}
