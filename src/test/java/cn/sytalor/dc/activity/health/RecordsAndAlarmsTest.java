/*
 * Drives the doctor's health-record and alarm screens for the seeded patient 张三 under Robolectric,
 * each opened from his chat through the HealthTestBase helpers. Each test logs in, opens the chat,
 * clicks a button and builds the started screen with open or start. Because the screens fill their
 * lists and fields asynchronously, each step polls with waitFor or waitForRows before asserting on
 * the shown text. The records test goes from the list to a record's detail and its image viewer
 * intent, then back to the list for the basic archive. The alarm test narrows the history to one
 * week with MeasurementTest.choosePeriod and opens the newest alarm.
 */
package cn.sytalor.dc.activity.health;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.activity.customerManagement.ImageViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health records, their detail and the basic archive; alarm history and an alarm's detail. */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndAlarmsTest extends HealthTestBase {

	@Test
	public void healthRecordsListDetailWithImagesAndBasicArchive() throws Exception {
		login();
		ChatActivity chat = openChat("pat2001", "张三");
		HealthRecordsActivity records = open(chat, R.id.health_record_btn_id, HealthRecordsActivity.class);
		ListView list = (ListView) records.findViewById(R.id.list);
		// waitForRows counts the wrapped adapter's rows, so the pull header is not among the three
		// seeded records.
		waitForRows(list, 3);
		assertEquals("张三", text(records, R.id.name));
		assertEquals("已验证", text(records, R.id.auth_state));
		assertEquals("基本档案", text(records, R.id.base_record));
		// newest first; a record with no time shows its date only
		View row = rows(list).getView(1, null, list);
		String date = LocalDate.now().minusDays(20) + " 09:40";
		assertEquals(date, ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals(LocalDate.now().minusDays(12) + " ",
				((TextView) rows(list).getView(0, null, list).findViewById(R.id.time)).getText().toString());

		// the outpatient record with two pictures (the list's pull header is position 0)
		list.performItemClick(row, 2, 2);
		// start first asserts that the intent just started names HealthRecordDetailActivity, then
		// builds that screen from it.
		final HealthRecordDetailActivity detail = start(records, HealthRecordDetailActivity.class);
		// The detail loads after the screen is built, so this polls until the second picture holds
		// a bitmap.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.iv2)).getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals("和平里社区卫生服务中心", text(detail, R.id.hospital_name));
		assertEquals(LocalDate.now().minusDays(20).toString(), text(detail, R.id.date));
		assertEquals("诊断: 2型糖尿病", text(detail, R.id.diag_name_tv));
		detail.findViewById(R.id.iv1).performClick();
		// getNextStartedActivity only returns the recorded intent; the viewer is never built, so
		// only its class and url extra are checked.
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringExtra("url").endsWith("/fms/files/bl-BL2001002-0.png"));

		// records is still the live list screen, so its base_record button can start the archive
		// after the detail has been opened.
		final HealthBaseRecordActivity archive = open(records, R.id.base_record, HealthBaseRecordActivity.class);
		// A non-empty name field is taken as the sign that the archive has been filled.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(archive, R.id.name_txt).length() > 0;
			}
		});
		assertEquals("110101196503071235", text(archive, R.id.idcard_txt));
		assertEquals("高中", text(archive, R.id.whcd_txt));
		assertEquals("退休工人", text(archive, R.id.zy_txt));
		assertTrue(words(archive).containsAll(Arrays.asList("身份证号", "文化程度", "职业", "医疗保险账号")));
	}

	@Test
	public void alarmHistoryByPeriodAndAlarmDetail() throws Exception {
		login();
		ChatActivity chat = openChat("pat2001", "张三");
		AlarmHistoryActivity alarms = open(chat, R.id.alarm_history_btn_id, AlarmHistoryActivity.class);
		final ListView list = (ListView) alarms.findViewById(R.id.alarm_history_list);
		// the last seven days: 4 blood pressure alarms, 2 glucose and 1 ECG alarm (4 days ago),
		// 1 urine and 1 cholesterol alarm (7 days ago)
		LocalDate today = LocalDate.now();
		// Waits until the default period's list has loaded (more than seven rows) before narrowing
		// the period, so that the count of nine below comes from the chosen week.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && rows(list).getCount() > 7;
			}
		});
		MeasurementTest.choosePeriod(alarms, today.minusDays(7), today.minusDays(1));
		// Counted from the seed in the comment above: 4 + 2 + 1 + 1 + 1 = 9 alarms.
		waitForRows(list, 9);
		// newest first
		View first = rows(list).getView(0, null, list);
		// List position 1 is wrapped row 0, because position 0 of the list view is its pull
		// header.
		list.performItemClick(first, 1, 1);
		AlarmDetailActivity detail = start(alarms, AlarmDetailActivity.class);
		String title = text(detail, R.id.alarm_detail_title);
		assertTrue(title, title.endsWith("异常"));
		// The newest alarm of the chosen week falls on its last day, yesterday.
		assertTrue(text(detail, R.id.alarm_detail_time).startsWith(today.minusDays(1).toString()));
		assertTrue(text(detail, R.id.alarm_detail_msg).startsWith("张三测得"));
		assertTrue(text(detail, R.id.alarm_detail_value).length() > 4);
	}
}
