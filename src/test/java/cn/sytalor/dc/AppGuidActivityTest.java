/*
 * Robolectric test checking three things: the package's launch intent targets AppGuidActivity, its
 * guide pager has three pages, and tapping the enter button on the last page starts LoginActivity
 * and finishes the guide.
 */
package cn.sytalor.dc;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.sytalor.dc.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppGuidActivityTest {

	@Test
	public void launcherShowsThreeGuidePagesAndTheLastOneOpensLogin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.sytalor.dc");
		assertEquals(AppGuidActivity.class.getName(), launch.getComponent().getClassName());

		// setup() drives the activity through create, start and resume, so its views exist before
		// they are looked up.
		AppGuidActivity activity = Robolectric.buildActivity(AppGuidActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pages);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Runs the work queued on the main looper, so the page change is processed before the
		// button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.enter_main_btn).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
