/*
 * Checks the statistics screen reached from the personal tab. Its table counts each doctor's
 * services per kind. A date range picked on two wheel dialogs narrows it, and so does one doctor
 * chosen from a popup list. table flattens the list adapter into one string, so waitForTable can
 * compare the whole table at once while replies arrive asynchronously.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceCountTest extends PersonalCenterTestBase {

	/** The table as "name pgjy zx yczd mftw" lines. */
	private static String table(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Before the first reply the list has no adapter; returning an empty string keeps
		// waitForTable polling instead of throwing.
		if (list.getAdapter() == null) {
			return "";
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			sb.append(row.get("name")).append(' ').append(row.get("pgjy")).append(' ').append(row.get("zx"))
					.append(' ').append(row.get("yczd")).append(' ').append(row.get("mftw")).append('\n');
		}
		return sb.toString();
	}

	private static void waitForTable(final ListView list, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(table(list));
			}
		});
	}

	/** Turns the date dialog's wheels to the day and confirms. */
	private static void pickDate(int year, int month, int day) {
		// The wheel items are offsets: the year wheel counts from 1900, and the month and day
		// wheels count from 1. So 30 November 2026 becomes items 126, 10 and 29. The latest dialog
		// shown is always the one used.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1900);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(day - 1);
		dialog.findViewById(R.id.choose_date_ok_id).performClick();
	}

	@Test
	public void countsByDoctorAndPeriod() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_evaluate_management).performClick();
		EvaluationManagementActivity stats = Robolectric.buildActivity(EvaluationManagementActivity.class,
				waitForNextActivity(main)).setup().get();
		ListView table = (ListView) stats.findViewById(R.id.data_list_view_id);
		waitForTable(table, "张明 1 2 2 1\n陈静 0 1 0 2\n刘洋 1 0 0 0\n");

		// November 2026 only
		stats.findViewById(R.id.all_time_layout_id).performClick();
		pickDate(2026, 11, 1);
		pickDate(2026, 11, 30);
		waitForTable(table, "张明 1 1 1 1\n陈静 0 1 0 1\n刘洋 0 0 0 0\n");

		// one doctor
		stats.findViewById(R.id.all_dc_name_layout_id).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView doctors = (ListView) popup.getContentView().findViewById(R.id.sick_listview_1);
		// The click goes through the shadow, so the list's item click listener runs as it would
		// for a tap.
		shadowOf(doctors).performItemClick(2);
		waitForTable(table, "陈静 0 1 0 1\n");
	}
}
