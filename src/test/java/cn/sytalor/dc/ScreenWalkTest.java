/*
 * Walks the app by touch from its launch screen, and at each stop asserts that ScreenCheck.faults
 * finds nothing on that window. The walk goes through the guide pages, the login screen and the
 * screens it opens, every main tab, each listed entry of the home and personal tabs, a popup, a
 * contact's chat and a schedule dialog. Each step touches through ScreenCheck.touch, which fails
 * when nothing takes the touch or another view lies on top. touchOpens then asks the base class
 * for the activity that the touch started, and open builds that screen fresh from its intent.
 */
package cn.sytalor.dc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A walk by touch from the start on a phone of 360 by 740 dp: each screen, popup, panel and dialog
 * on the way has every control and text that its code uses at a size above 0 px, on the window,
 * uncovered, with its word or picture, and each touch reaches its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends PlatformTestBase {

	/**
	 * The tab buttons of the main screen, touched in this order; after each touch the whole main
	 * window is checked again.
	 */
	private static final int[] TABS = {R.id.navbar_home_btn, R.id.navbar_customer_management_btn,
			R.id.navbar_service_management_btn, R.id.navbar_remote_monitor_btn, R.id.navbar_personal_center_btn};

	/** A tab, then the entries on it that each open a screen. */
	private static final int[][] ENTRIES = {
			{R.id.navbar_home_btn, R.id.index_frament_payment_layout_id, R.id.index_frament_history_layout_id,
					R.id.index_frament_shellopping_layout_id, R.id.index_frament_afterSale_refund_layout_id,
					R.id.all_service_apply_id},
			{R.id.navbar_personal_center_btn, R.id.personal_data, R.id.personal_introduction, R.id.personal_expert,
					R.id.personal_bank_card, R.id.personal_income, R.id.personal_evaluate_management,
					R.id.personal_account_management, R.id.personal_message_settings, R.id.personal_invite_friends,
					R.id.app_help, R.id.personal_more_settings}};

	/**
	 * A failure either names the view that a touch could not reach or lists every fault of the
	 * window being checked.
	 */
	@Test
	public void theScreensFromTheStartAreUsableOnASmallPhone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent is expected to start the guide screen, whose pager holds the pages
		// checked below.
		Activity guide = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pages);
		// setCurrentItem without smooth scrolling jumps straight to the page, and the short settle
		// lets the pager lay out before the check.
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			// a swipe to the page
			pages.setCurrentItem(i, false);
			settle(200);
			usable(guide);
		}
		// The guide's button starts the next activity; open builds that screen from the started
		// intent rather than reusing any instance.
		Activity login = open(touchOpens(guide, R.id.enter_main_btn));
		usable(login);
		// Each of the three screens is started from the same login screen, which stays in place as
		// the origin of the next touch.
		for (int id : new int[] {R.id.login_title_right_btn_id, R.id.find_pwd_btn, R.id.register_btn}) {
			usable(open(touchOpens(login, id)));
		}
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		final Activity main = open(touchOpens(login, R.id.button_login_id));
		for (int tab : TABS) {
			touch(main, tab);
			usable(main);
		}
		// The first id of a row is its tab, touched so that the tab's entries are laid out; the
		// rest are entries, each opening a screen from the one main activity.
		for (int[] entries : ENTRIES) {
			touch(main, entries[0]);
			for (int i = 1; i < entries.length; i++) {
				usable(open(touchOpens(main, entries[i])));
			}
		}

		touch(main, R.id.navbar_customer_management_btn);
		// The popup seen before the touch is kept so the assertion can tell that the touch showed
		// a new one, not an earlier one still on record.
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		touch(main, R.id.account_show_more);
		PopupWindow more = shadowOf(app).getLatestPopupWindow();
		assertTrue(more != before && more.isShowing());
		// A popup's content sits in a window of its own, so the check starts from the root of that
		// view rather than the activity's decor view.
		usable(more.getContentView().getRootView());
		assertTrue(ScreenCheck.touch(more.getContentView().findViewById(R.id.add_friend_btn)));
		usable(open(waitForNextActivity(main)));

		touch(main, R.id.fragment_title_bar_right_button_id);
		// The contacts list fills asynchronously, so the walk waits until it has at least one row
		// before touching it.
		final ExpandableListView contacts = (ExpandableListView) main.findViewById(R.id.roster_tree_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return contacts.getChildCount() > 0;
			}
		});
		// the first group opens on a touch, then its first member's chat
		assertTrue(ScreenCheck.touch(contacts.getChildAt(contacts.getHeaderViewsCount())));
		settle(500);
		// After the settle the expanded group's first member sits in the row just below the group
		// header, one past the header views.
		assertTrue(ScreenCheck.touch(contacts.getChildAt(contacts.getHeaderViewsCount() + 1)));
		Activity chat = open(waitForNextActivity(main));
		touch(chat, R.id.chat_other_btn);
		usable(chat);

		touch(main, R.id.navbar_personal_center_btn);
		// The schedule's time text opens a dialog, read back as the latest dialog shown and
		// checked through its own decor view.
		Activity schedule = open(touchOpens(main, R.id.personal_my_work_layout));
		usable(schedule);
		touch(schedule, R.id.time_tv);
		Dialog weeks = ShadowDialog.getLatestDialog();
		assertTrue(weeks.isShowing());
		usable(weeks.getWindow().getDecorView());
	}

	/**
	 * The class is resolved by name from the intent's component; setup runs the lifecycle up to
	 * resume, and the settle gives the screen's requests time to come back.
	 */
	private static Activity open(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		settle(1500);
		return activity;
	}

	/** Lets the screen's requests come back and the screen lay out again. */
	private static void settle(int millis) throws Exception {
		// The deadline is wall-clock time: settle(200) keeps waitFor polling until about 200 ms
		// have passed.
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	private static void touch(Activity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		// describe names the view's class, id, text and place, so a failed touch says which
		// control it missed.
		assertTrue(ScreenCheck.describe(view) + " is not reached by a touch", ScreenCheck.touch(view));
		settle(1500);
	}

	private static Intent touchOpens(Activity activity, int id) throws Exception {
		touch(activity, id);
		return waitForNextActivity(activity);
	}

	private static void usable(Activity activity) {
		// Comparing the list's text with "[]" makes a failure print every fault at once, headed by
		// the screen's class name.
		assertEquals(activity.getClass().getSimpleName(), "[]",
				ScreenCheck.faults(activity.getWindow().getDecorView()).toString());
	}

	private static void usable(View window) {
		assertEquals("[]", ScreenCheck.faults(window).toString());
	}
}
