/*
 * Tests the gesture lock: creating a pattern through the guide and create screens, changing it
 * after confirming the old one, and the lock screen appearing when the app comes back to the
 * front. Patterns are drawn by feeding a LockPatternView touch events through the centres of its
 * 3×3 cells, numbered row × 3 + column. Each create screen takes a pattern twice, once to record
 * and once to confirm, and finishes on a match. The unlock and modify screens stay open on a wrong
 * pattern and finish on the saved one. What one screen saves is read by the next, so later steps
 * depend on earlier ones.
 */
package cn.sytalor.dc.activity.lock;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.personalCenter.MoreSettingsActivity;
import cn.sytalor.dc.activity.personalCenter.PersonalCenterTestBase;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.lock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest extends PersonalCenterTestBase {

	/** Draws through the given cells (row * 3 + column) with one finger stroke. */
	private static void draw(LockPatternView view, int... cells) {
		// The view has no size until the main looper has run its layout, and the cell centres are
		// computed from that size.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getWidth() > 0);
		// Each cell is a third of the view in each direction. Cell 5 is column 2, row 1, so in a
		// 300 by 300 view it is touched at x = 250, y = 150.
		float w = view.getWidth() / 3f;
		float h = view.getHeight() / 3f;
		// All events share one down time, and their event times are 10 ms apart.
		long t = SystemClock.uptimeMillis();
		float x = 0;
		float y = 0;
		for (int i = 0; i < cells.length; i++) {
			x = (cells[i] % 3) * w + w / 2;
			y = (cells[i] / 3) * h + h / 2;
			// The first cell starts the stroke with ACTION_DOWN and the later cells use
			// ACTION_MOVE, so the view sees one unbroken stroke.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The stroke ends at the last cell's centre, since x and y keep their values from the last
		// loop pass.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length * 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static MoreSettingsActivity openMoreSettings(MainActivity main) throws Exception {
		main.findViewById(R.id.personal_more_settings).performClick();
		return Robolectric.buildActivity(MoreSettingsActivity.class, waitForNextActivity(main)).setup().get();
	}

	/** On the create screen the activity started: draws the pattern twice and returns the screen. */
	private static CreateGesturePasswordActivity create(android.app.Activity starter, int... cells) throws Exception {
		// starter must just have started the create screen; the intent's class is checked before
		// the screen is built.
		Intent intent = waitForNextActivity(starter);
		assertEquals(CreateGesturePasswordActivity.class.getName(), intent.getComponent().getClassName());
		CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class,
				intent).setup().get();
		LockPatternView view = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
		// The first drawing records the pattern and the second confirms it; a match finishes the
		// screen.
		draw(view, cells);
		draw(view, cells);
		assertTrue(create.isFinishing());
		return create;
	}

	@Test
	public void changeThePattern() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		MoreSettingsActivity settings = openMoreSettings(main);
		settings.findViewById(R.id.gesture_password).performClick();
		GuideGesturePasswordActivity guide = Robolectric.buildActivity(GuideGesturePasswordActivity.class,
				waitForNextActivity(settings)).setup().get();
		guide.findViewById(R.id.gesturepwd_guide_btn).performClick();
		// Saves pattern 0-1-2-5: the top row, then the middle-right cell.
		create(guide, 0, 1, 2, 5);

		// with a pattern saved the row changes it: the old one first
		settings.findViewById(R.id.gesture_password).performClick();
		Intent modifyIntent = waitForNextActivity(settings);
		assertEquals(ModifyGesturePasswordActivity.class.getName(), modifyIntent.getComponent().getClassName());
		ModifyGesturePasswordActivity modify = Robolectric.buildActivity(ModifyGesturePasswordActivity.class,
				modifyIntent).setup().get();
		LockPatternView modifyView = (LockPatternView) modify.findViewById(R.id.gesturepwd_modify_lockview);
		// A pattern other than the saved one shows the wrong-pattern message and leaves the screen
		// open.
		draw(modifyView, 6, 7, 8, 5);
		assertEquals(modify.getString(R.string.lockpattern_need_to_unlock_wrong),
				text(modify, R.id.gesturepwd_modify_text));
		assertFalse(modify.isFinishing());
		draw(modifyView, 0, 1, 2, 5);
		assertTrue(modify.isFinishing());
		// The modify screen has started a create screen, where the new pattern 6-7-8-5 is saved.
		create(modify, 6, 7, 8, 5);

		// the unlock screen now takes the new pattern, not the old one
		UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class)
				.setup().get();
		LockPatternView unlockView = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
		// The old pattern no longer unlocks; the new one does.
		draw(unlockView, 0, 1, 2, 5);
		assertFalse(unlock.isFinishing());
		draw(unlockView, 6, 7, 8, 5);
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void setPatternSwitchLockOnThenUnlockOnReturn() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_more_settings).performClick();
		ActivityController<MoreSettingsActivity> settingsController = Robolectric
				.buildActivity(MoreSettingsActivity.class, waitForNextActivity(main)).setup();
		MoreSettingsActivity settings = settingsController.get();

		// switching the lock on without a pattern leads through the guide to the create screen
		settings.findViewById(R.id.gesture_password_checkbox).performClick();
		// Ticking the checkbox with no saved pattern starts the guide screen.
		Intent guideIntent = waitForNextActivity(settings);
		assertEquals(GuideGesturePasswordActivity.class.getName(), guideIntent.getComponent().getClassName());
		GuideGesturePasswordActivity guide = Robolectric.buildActivity(GuideGesturePasswordActivity.class,
				guideIntent).setup().get();
		guide.findViewById(R.id.gesturepwd_guide_btn).performClick();
		Intent createIntent = waitForNextActivity(guide);
		CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class,
				createIntent).setup().get();
		LockPatternView createView = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);

		// Three cells are rejected as too short.
		draw(createView, 0, 1, 2);
		assertEquals(create.getString(R.string.lockpattern_recording_incorrect_too_short),
				text(create, R.id.gesturepwd_create_text));
		// Four cells are recorded, and the screen asks for confirmation.
		draw(createView, 0, 1, 2, 5);
		assertEquals(create.getString(R.string.lockpattern_need_to_confirm), text(create, R.id.gesturepwd_create_text));
		// A different pattern fails confirmation and the screen stays open.
		draw(createView, 0, 3, 6, 7);
		assertEquals(create.getString(R.string.lockpattern_confirm_wrong), text(create, R.id.gesturepwd_create_text));
		assertFalse(create.isFinishing());
		// After the failed confirmation, two drawings are needed before the screen finishes, so
		// recording starts over.
		draw(createView, 0, 1, 2, 5);
		draw(createView, 0, 1, 2, 5);
		assertTrue(create.isFinishing());

		// back on the settings screen the lock is switched on
		settingsController.pause().resume();
		assertTrue(((CheckBox) settings.findViewById(R.id.gesture_password_checkbox)).isChecked());
		assertTrue(DoctorClientApplication.getInstance().isGesturePwdOn());

		// leaving the app (the home key) and coming back asks for the pattern
		settingsController.pause().stop();
		settingsController.restart().start().resume();
		// The unlock intent is read from the application's shadow rather than from the settings
		// activity's.
		Intent unlockIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), unlockIntent.getComponent().getClassName());

		UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class,
				unlockIntent).setup().get();
		LockPatternView unlockView = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
		// A wrong pattern shows the wrong-pattern message and keeps the unlock screen open.
		draw(unlockView, 0, 3, 6, 7);
		assertEquals(unlock.getString(R.string.lockpattern_need_to_unlock_wrong),
				text(unlock, R.id.gesturepwd_unlock_text));
		assertFalse(unlock.isFinishing());
		draw(unlockView, 0, 1, 2, 5);
		assertTrue(unlock.isFinishing());
	}
}
