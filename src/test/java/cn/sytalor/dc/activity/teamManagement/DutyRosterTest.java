/*
 * Robolectric tests for the team duty roster. Each test opens the roster from the team tab's
 * service group list, drives the week arrows and the editor by clicking views, and then polls
 * until the shown list matches a string. The table helper flattens a ListView into one text line
 * per day, and expected builds the same form from TimeUtil dates and a fixed roster, so each check
 * is a plain string comparison. Opening screens and polling come from helpers inherited from
 * TeamTestBase.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.personalCenter.MyOrderWorkActivity;
import cn.sytalor.dc.util.RefreshDutyManagementUISubject;
import cn.sytalor.dc.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DutyRosterTest extends TeamTestBase {

	/**
	 * Rows are the morning, afternoon and night slots, each with three name views. The row order
	 * sets the order of the "|"-separated groups in table.
	 */
	private static final int[][] SLOTS = {
			{R.id.item_am_tv_1, R.id.item_am_tv_2, R.id.item_am_tv_3},
			{R.id.item_pm_tv_1, R.id.item_pm_tv_2, R.id.item_pm_tv_3},
			{R.id.item_night_tv_1, R.id.item_night_tv_2, R.id.item_night_tv_3}};

	/** One line a day: "date label am|pm|night", the names of a slot joined by "/". */
	private static String table(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so no recycled view's state
			// leaks into the reading.
			View day = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) day.findViewById(R.id.itme_date_tv)).getText()).append(' ')
					.append(((TextView) day.findViewById(R.id.itme_time_tv)).getText()).append(' ');
			for (int s = 0; s < SLOTS.length; s++) {
				StringBuilder names = new StringBuilder();
				for (int id : SLOTS[s]) {
					TextView name = (TextView) day.findViewById(id);
					// Hidden or empty name views are skipped, so a slot with no one on duty
					// renders as nothing. A fully empty day therefore reads "||".
					if (name.getVisibility() == View.VISIBLE && name.getText().length() > 0) {
						names.append(names.length() > 0 ? "/" : "").append(name.getText());
					}
				}
				// s < 2 puts "|" after the first two slots and a newline after the night slot,
				// giving "am|pm|night\n".
				sb.append(names).append(s < 2 ? "|" : "\n");
			}
		}
		return sb.toString();
	}

	/** The zx roster of seed.json's team T1 for every week, plus extra lines changed by the test. */
	private static String expected(int week, String tuesday) {
		TimeUtil t = new TimeUtil();
		// week counts from the current week: 0 is this week, -1 the previous and 1 the next. The
		// tuesday argument fills the slots of the third row, the one labelled 二.
		return t.getMonday(week) + " 日 ||\n"
				+ t.getTuesdays(week) + " 一 陈静|张明|\n"
				+ t.getWednesdays(week) + " 二 " + tuesday + "\n"
				+ t.getThursdays(week) + " 三 陈静|刘洋|\n"
				+ t.getFridays(week) + " 四 ||\n"
				+ t.getSaturdays(week) + " 五 ||\n"
				+ t.getSunday(week) + " 六 ||刘洋\n";
	}

	private static void waitForTable(final ListView list, final String table) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return table.equals(table(list));
				}
			});
		} catch (AssertionError e) {
			assertEquals(table, table(list));
		}
	}

	private DutyManagementActivity openRoster() throws Exception {
		ServiceManagerListActivity groups = openFromTeamTab(R.id.team_frament_work_layout_id,
				ServiceManagerListActivity.class);
		// The zx group row launches the roster, which open then takes over as the running
		// activity.
		groups.findViewById(R.id.zx_layout_id).performClick();
		return open(groups, DutyManagementActivity.class);
	}

	@Test
	public void weekTableWithPreviousAndNextWeekAndASlotEdited() throws Exception {
		DutyManagementActivity roster = openRoster();
		ListView table = (ListView) roster.findViewById(R.id.schedule_lv);
		waitForTable(table, expected(0, "||"));
		roster.findViewById(R.id.up_time_layout).performClick();
		waitForTable(table, expected(-1, "||"));
		// one week at a time: a reply is shown with the dates of the week on screen when it comes
		roster.findViewById(R.id.dwon_time_layout).performClick();
		waitForTable(table, expected(0, "||"));
		roster.findViewById(R.id.dwon_time_layout).performClick();
		waitForTable(table, expected(1, "||"));

		// edit next week's Tuesday evening: 刘洋 and 张明
		roster.findViewById(R.id.view_right_layout_text).performClick();
		DutyManagementUpdateActivity editor = open(roster, DutyManagementUpdateActivity.class);
		ListView slots = (ListView) editor.findViewById(R.id.schedule_lv);
		// The editor starts on the current week whatever the roster shows, so it needs its own
		// forward click to reach week 1.
		waitForTable(slots, expected(0, "||"));
		editor.findViewById(R.id.dwon_time_layout).performClick();
		waitForTable(slots, expected(1, "||"));
		// Row 2 is the third day. Its night area opens the member dialog, which the next poll
		// waits for until it is showing with its OK button.
		slots.getAdapter().getView(2, null, slots).findViewById(R.id.night_linear_layout_id).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.ok_btn_id) != null;
			}
		});
		Dialog members = ShadowDialog.getLatestDialog();
		// The order of the picks is the order the names are joined in, "刘洋/张明".
		pick(members, "刘洋");
		pick(members, "张明");
		members.findViewById(R.id.ok_btn_id).performClick();
		// Wait for the save toast before reading either table.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "保存成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// both tables show it, in the order picked
		waitForTable(slots, expected(1, "||刘洋/张明"));
		// Stepping the roster back to week 0 and forward again makes it show week 1 afresh, and
		// also checks that week 0 stayed unchanged.
		roster.findViewById(R.id.up_time_layout).performClick();
		waitForTable(table, expected(0, "||"));
		roster.findViewById(R.id.dwon_time_layout).performClick();
		waitForTable(table, expected(1, "||刘洋/张明"));

		// the doctor's own week in the personal centre shows the new duty too
		MyOrderWorkActivity mine = Robolectric.buildActivity(MyOrderWorkActivity.class).setup().get();
		mine.findViewById(R.id.dwon_time_tv).performClick();
		final ListView week = (ListView) mine.findViewById(R.id.schedule_lv);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View tuesday = week.getAdapter().getView(2, null, week);
				return "咨询".equals(((TextView) tuesday.findViewById(R.id.itme_night_tv)).getText().toString());
			}
		});
	}

	/** The editor, once closed, is no longer among the screens that a saved slot refreshes. */
	@Test
	public void closedEditorLeavesTheRefreshList() throws Exception {
		DutyManagementActivity roster = openRoster();
		roster.findViewById(R.id.view_right_layout_text).performClick();
		DutyManagementUpdateActivity editor = open(roster, DutyManagementUpdateActivity.class);
		// This closes the editor, the screen opened last.
		opened.pause().stop().destroy();
		// observerList is private, so it is read by reflection from the singleton subject.
		Field observers = RefreshDutyManagementUISubject.class.getDeclaredField("observerList");
		observers.setAccessible(true);
		assertFalse(((List<?>) observers.get(RefreshDutyManagementUISubject.getInstance())).contains(editor));
	}

	/** Taps the check icon of a member in the slot's member dialog. */
	private static void pick(Dialog dialog, String name) {
		LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.is_show_send_address_layout_id);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.town_text_id)).getText().toString())) {
				row.findViewById(R.id.select_this_town_id).performClick();
				return;
			}
		}
		throw new AssertionError("no member " + name);
	}

	/**
	 * Week arithmetic: walking five weeks on from this one crosses a month end (and, late in December,
	 * a year end); every week shown runs Sunday to Saturday on consecutive days and the weekly duties
	 * stay on their weekdays.
	 */
	@Test
	public void weeksAcrossAMonthEndKeepTheirDays() throws Exception {
		DutyManagementActivity roster = openRoster();
		ListView table = (ListView) roster.findViewById(R.id.schedule_lv);
		SimpleDateFormat md = new SimpleDateFormat("MM-dd", Locale.CHINA);
		Calendar sunday = Calendar.getInstance();
		// This moves back to this week's Sunday. For example, on a Wednesday DAY_OF_WEEK is 4 and
		// SUNDAY is 1, so it adds -3 days.
		sunday.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
		int firstMonth = sunday.get(Calendar.MONTH);
		// This checks weeks 0 to 5 and clicks forward after each one. The click after week 5 is
		// not checked.
		for (int week = 0; week < 6; week++) {
			waitForTable(table, expected(week, "||"));
			for (int i = 0; i < 7; i++) {
				View day = table.getAdapter().getView(i, null, table);
				Calendar c = (Calendar) sunday.clone();
				// Row i of week w should be w*7+i days after the first Sunday. For example, week 2
				// row 3 is 17 days on.
				c.add(Calendar.DAY_OF_MONTH, week * 7 + i);
				assertEquals(md.format(c.getTime()), ((TextView) day.findViewById(R.id.itme_date_tv)).getText().toString());
			}
			roster.findViewById(R.id.dwon_time_layout).performClick();
		}
		// 41 days on is the last Saturday shown. No month is longer than 31 days, so that day
		// always falls in a later month than the first Sunday.
		sunday.add(Calendar.DAY_OF_MONTH, 5 * 7 + 6);
		assertEquals(true, sunday.get(Calendar.MONTH) != firstMonth);
	}
}
