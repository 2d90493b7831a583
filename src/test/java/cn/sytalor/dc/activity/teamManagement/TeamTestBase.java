package cn.sytalor.dc.activity.teamManagement;

import android.app.Activity;
import android.content.Intent;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * Logs in as the leader of team T1 (13800000001) and opens a row of the team tab
 * (TeamMangerFragment): nothing in this version adds the tab to a screen, so it is put in the main
 * screen.
 */
public abstract class TeamTestBase extends PlatformTestBase {

	protected MainActivity main;

	protected <T extends Activity> T openFromTeamTab(int row, Class<T> screen) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeamMangerFragment()).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(row).performClick();
		return open(main, screen);
	}

	/** The controller of the screen that open built last. */
	protected static ActivityController<? extends Activity> opened;

	/** The screen the opener has just started, which must be of the class given. */
	protected static <T extends Activity> T open(Activity opener, Class<T> screen) throws Exception {
		Intent next = waitForNextActivity(opener);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
		opened = controller;
		return controller.get();
	}
}
