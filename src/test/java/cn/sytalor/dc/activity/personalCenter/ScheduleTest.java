/*
 * Checks the weekly duty schedule screen and its previous and next week buttons. week flattens
 * every row of the list into one line holding the date, the weekday label and the three duty
 * slots. expected builds the same text from TimeUtil's dates for a week offset. This lets
 * waitForWeek compare a whole week at once.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends PersonalCenterTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Each day of the shown week as "date label am|pm|night". */
	private static String week(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated fresh with no recycled view, so its text reflects the adapter's
			// current data.
			View day = list.getAdapter().getView(i, null, list);
			sb.append(text(day, R.id.itme_date_tv)).append(' ').append(text(day, R.id.itme_time_tv)).append(' ')
					.append(text(day, R.id.itme_am_tv)).append('|').append(text(day, R.id.itme_pm_tv)).append('|')
					.append(text(day, R.id.itme_night_tv)).append('\n');
		}
		return sb.toString();
	}

	/** The doctor's weekly duties (seed-personal.json) on the dates of the week offset. */
	private static String expected(int week) {
		TimeUtil t = new TimeUtil();
		// A slot with no duty leaves nothing between its bars, so a day with no duties ends in
		// just two bars. A week offset of 0 is the current week, -1 the previous week and 1 the
		// next.
		return t.getMonday(week) + " 日 ||\n"
				+ t.getTuesdays(week) + " 一 门诊|在线咨询|\n"
				+ t.getWednesdays(week) + " 二 ||\n"
				+ t.getThursdays(week) + " 三 门诊||\n"
				+ t.getFridays(week) + " 四 ||值班\n"
				+ t.getSaturdays(week) + " 五 |远程诊断|\n"
				+ t.getSunday(week) + " 六 ||\n";
	}

	private static void waitForWeek(final ListView list, final int week) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected(week).equals(week(list));
			}
		});
	}

	@Test
	public void weekScheduleWithPreviousAndNextWeek() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_my_work_layout).performClick();
		MyOrderWorkActivity schedule = Robolectric.buildActivity(MyOrderWorkActivity.class,
				waitForNextActivity(main)).setup().get();
		ListView list = (ListView) schedule.findViewById(R.id.schedule_lv);
		TextView title = (TextView) schedule.findViewById(R.id.time_tv);
		String thisWeek = title.getText().toString();
		// the device's clock: this year, as the rows' dates
		assertTrue(thisWeek, thisWeek.startsWith(Calendar.getInstance().get(Calendar.YEAR) + "年"));
		waitForWeek(list, 0);
		// each click asks for its week; wait for the replies before the next click
		waitForQuiet();

		// up_time_tv steps back one week and dwon_time_tv steps forward one, so the offsets run 0,
		// -1, 0, 1 and back to 0.
		schedule.findViewById(R.id.up_time_tv).performClick();
		waitForWeek(list, -1);
		waitForQuiet();
		schedule.findViewById(R.id.dwon_time_tv).performClick();
		waitForWeek(list, 0);
		waitForQuiet();
		schedule.findViewById(R.id.dwon_time_tv).performClick();
		waitForWeek(list, 1);
		waitForQuiet();
		schedule.findViewById(R.id.up_time_tv).performClick();
		waitForWeek(list, 0);
		// Coming back to offset 0 must restore exactly the title captured at the start.
		assertEquals(thisWeek, title.getText().toString());
	}
}
