package cn.sytalor.dc.activity.personalCenter;

import android.os.Looper;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Logs in through the login screen and opens the main screen's personal centre tab. */
public abstract class PersonalCenterTestBase extends PlatformTestBase {

	protected MainActivity openPersonalTab(String account, String password) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, login(account, password)).setup().get();
		main.findViewById(R.id.navbar_personal_center_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView hospital = (TextView) main.findViewById(R.id.doctor_hospital);
				return hospital != null && hospital.getText().length() > 0;
			}
		});
		waitForQuiet();
		return main;
	}

	/**
	 * Waits until the server has had no new request for a while, running the main looper so that
	 * the replies of the requests in flight are handled (they may come back in any order).
	 */
	protected void waitForQuiet() throws Exception {
		int count = -1;
		while (count != server.getRequestCount()) {
			count = server.getRequestCount();
			for (int i = 0; i < 15; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
		}
	}
}
