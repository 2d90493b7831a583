package cn.sytalor.dc.activity.customerManagement;

import android.os.Looper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import org.jivesoftware.smack.Roster;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends ChatTestBase {

	@Test
	public void theConnectionComesBackAfterADropAndLogoutEndsIt() throws Exception {
		login("13800000001");
		server.getXmppServer().dropConnections();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !main.isConnected();
			}
		});
		// the reconnect alarm (30 s) brings the session back, as the patients see
		final Roster patientsRoster = patient("pat2001").getRoster();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.isConnected() && patientsRoster.getPresence(jid("doc1001")).isAvailable();
			}
		});

		main.findViewById(R.id.navbar_personal_center_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.personal_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !main.getXMPPService().isAuthenticated();
			}
		});
	}

	@Test
	public void loginsSucceedWithoutTheReconnectAlarm() throws Exception {
		login("13800000001");
		// each login passes two stream restarts (after STARTTLS and after SASL); one that fails there would
		// come back only with the reconnect alarm, 30 s later. The fault is a race, seen in about one login
		// of fifty, so the login is run a hundred times.
		for (int i = 0; i < 100; i++) {
			main.getXMPPService().logout();
			main.getXMPPService().Login(SharedPreferenceUtil.getString("USER_ACCOUNT", ""),
					SharedPreferenceUtil.getString("PASSWORD", ""));
			waitForXmppLogin(20);
		}
	}
}
