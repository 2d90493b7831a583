package cn.sytalor.dc.activity.customerManagement;

import android.content.Intent;
import android.os.Looper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.xmpp.Smack;

import org.jivesoftware.smack.Roster;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	@Test
	public void aLoginOfTheSameAccountElsewhereSendsThisOneToTheLoginScreen() throws Exception {
		login("13800000001");
		patient("doc1001", Smack.XMPP_RESOURCE);
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = app.getNextStartedActivity();
				return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertEquals(main.getString(R.string.toast_already_login_other_where), ShadowToast.getTextOfLatestToast());
		assertFalse(main.getXMPPService().isAuthenticated());
	}
}
