/*
 * Tests service applications: filtering the list by status and day, approving one with a fee, and
 * rejecting one with a reason from the home tab's worksheet. Both lists wrap their data in a
 * HeaderViewListAdapter, so each position passed to performItemClick is one higher than the
 * adapter row it opens. examine drives the detail screen's dialog. The test then reopens the list
 * or resumes the main screen and waits for the changed status, so each check reads data loaded
 * after the change.
 */
package cn.sytalor.dc.activity.index;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.platform.bean.ServiceApplyEntity;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceApplyTest extends PlatformTestBase {

	/**
	 * Returns the intent that login started; the reject test builds MainActivity from it.
	 */
	private Intent login() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		return waitForNextActivity(login);
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).getCount() == count;
			}
		});
	}

	/**
	 * Builds a fresh view for adapter row i and reads its message text.
	 */
	private static String message(ListView list, int i) {
		return ((TextView) rows(list).getView(i, null, list).findViewById(R.id.service_apply_message)).getText()
				.toString();
	}

	/** Approves (price) or rejects (reason) through the detail screen's dialog and waits for it to close. */
	private static void examine(Intent intent, int button, String input) throws Exception {
		// intent must be one started from a list row, so it carries the application to examine.
		final ServiceApplyDetailActivity detail = Robolectric.buildActivity(ServiceApplyDetailActivity.class, intent)
				.setup().get();
		// a pending application's approve and reject, on screen with their words
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onScreen(detail.findViewById(button)));
		// Non-empty text shows that the button carries its words.
		assertTrue(((TextView) detail.findViewById(button)).getText().length() > 0);
		detail.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input_edit)).setText(input);
		dialog.findViewById(R.id.dialog_confirm).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The detail screen finishing marks the reply as handled.
				return detail.isFinishing();
			}
		});
	}

	@Test
	public void listIsFilteredByStatusAndDay() throws Exception {
		login();
		ServiceApplyActivity screen = Robolectric.buildActivity(ServiceApplyActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.service_apply_list);
		// With no filter set, one application is listed.
		waitForRows(list, 1);
		assertEquals("张三申请了上门护理服务", message(list, 0));

		// status wheel: 已通过
		screen.findViewById(R.id.service_apply_status).performClick();
		Dialog status = ShadowDialog.getLatestDialog();
		((WheelView) status.findViewById(R.id.year)).setCurrentItem(2);
		status.findViewById(R.id.choose_date_ok_id).performClick();
		waitForRows(list, 0);
		assertEquals("已通过", ((TextView) screen.findViewById(R.id.service_apply_status)).getText().toString());

		// day wheel: two days ago
		screen.findViewById(R.id.choose_date_image_id).performClick();
		// Two days before today, by the device clock.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		// wheelMain is private, so it is set by reflection instead of by scrolling the wheels.
		// Calendar.MONTH counts from 0, hence the + 1 below.
		Field f = ServiceApplyActivity.class.getDeclaredField("wheelMain");
		f.setAccessible(true);
		((WheelMain) f.get(screen)).setCurrentDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH));
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_date_ok_id).performClick();
		// One application falls on that day.
		waitForRows(list, 1);
		assertEquals("王强申请了健康咨询服务", message(list, 0));
	}

	@Test
	public void approveAnApplicationWithAPrice() throws Exception {
		login();
		ActivityController<ServiceApplyActivity> controller = Robolectric.buildActivity(ServiceApplyActivity.class)
				.setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.service_apply_list);
		waitForRows(list, 1);
		// The id finds the application again after the list is rebuilt, where its row position may
		// differ.
		final String id = ((ServiceApplyEntity) rows(list).getItem(0)).getId();
		// Position 1 opens adapter row 0 because of the header.
		list.performItemClick(rows(list).getView(0, null, list), 1, 0);
		Intent next = waitForNextActivity(controller.get());
		assertEquals(ServiceApplyDetailActivity.class.getName(), next.getComponent().getClassName());
		examine(next, R.id.service_apply_examine_through, "150");

		// the list opened again shows the application approved with its fee
		ServiceApplyActivity reopened = Robolectric.buildActivity(ServiceApplyActivity.class).setup().get();
		final ListView again = (ListView) reopened.findViewById(R.id.service_apply_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < rows(again).getCount(); i++) {
					ServiceApplyEntity row = (ServiceApplyEntity) rows(again).getItem(i);
					if (id.equals(row.getId())) {
						// The test expects status "1" and a fee of 150.0; the exact double
						// comparison holds because 150 is exactly representable.
						return "1".equals(row.getStatus()) && row.getFee() == 150.0;
					}
				}
				// False until the row with that id has loaded.
				return false;
			}
		});
		// its detail shows the fee and offers no approval any more
		for (int i = 0; i < rows(again).getCount(); i++) {
			if (id.equals(((ServiceApplyEntity) rows(again).getItem(i)).getId())) {
				// Position i + 1 and id i, again because of the header.
				again.performItemClick(rows(again).getView(i, null, again), i + 1, i);
			}
		}
		ServiceApplyDetailActivity approved = Robolectric.buildActivity(ServiceApplyDetailActivity.class,
				waitForNextActivity(reopened)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The approved detail shows the fee view and hides the approve button.
		assertTrue(onScreen(approved.findViewById(R.id.service_apply_commit_price)));
		assertFalse(approved.findViewById(R.id.service_apply_examine_through).isShown());
	}

	@Test
	public void rejectAnApplicationFromTheHomeTabWithAReason() throws Exception {
		// MainActivity is built from the login intent, so its home tab shows the worksheet.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, login()).setup();
		final ListView worksheet = (ListView) main.get().findViewById(R.id.worksheet_list_id);
		// The worksheet has four applications; row 2 is opened at list position 3.
		waitForRows(worksheet, 4);
		assertEquals("李梅申请了上门输液服务", message(worksheet, 2));
		worksheet.performItemClick(rows(worksheet).getView(2, null, worksheet), 3, 2);
		Intent next = waitForNextActivity(main.get());
		examine(next, R.id.service_apply_examine_not_through, "时间冲突");

		// After resume the worksheet must show row 2 with status "2".
		main.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(((ServiceApplyEntity) rows(worksheet).getItem(2)).getStatus());
			}
		});
	}
}
