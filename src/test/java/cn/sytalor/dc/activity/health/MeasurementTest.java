package cn.sytalor.dc.activity.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.wheel.WheelView;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Self-examination from a chat and the measurement screens: the values of a period as a list and
 * a chart. Seed: 张三 (pat2001) measures his blood pressure at 08:00 and 20:00 every day of the
 * last six weeks, two readings in seven out of range.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest extends HealthTestBase {

	/** Picks the period in the screen's date dialog and confirms it. */
	static void choosePeriod(Activity screen, LocalDate start, LocalDate end) {
		screen.findViewById(R.id.calendar_text).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		setWheels(dialog, start);
		dialog.findViewById(R.id.end_time).performClick();
		setWheels(dialog, end);
		dialog.findViewById(R.id.choose_date_ok_id).performClick();
	}

	private static void setWheels(Dialog dialog, LocalDate date) {
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(date.getYear() - 1900);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(date.getMonthValue() - 1);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(date.getDayOfMonth() - 1);
	}

	static XYMultipleSeriesDataset chart(LinearLayout container) throws Exception {
		GraphicalView view = (GraphicalView) container.getChildAt(0);
		Field f = GraphicalView.class.getDeclaredField("mDataset");
		f.setAccessible(true);
		return (XYMultipleSeriesDataset) f.get(view);
	}

	@Test
	public void selfExaminationOpensBloodPressureWithListAndChartOfChosenPeriod() throws Exception {
		login();
		ChatActivity chat = openChat("pat2001", "张三");
		SelfExaminationActivity self = open(chat, R.id.check_up_self_btn_id, SelfExaminationActivity.class);
		assertTrue(words(self).containsAll(Arrays.asList("血压", "血糖", "凝血", "尿酸", "胆固醇", "体温", "尿液分析", "心电监测", "胎音")));
		BloodPressureActivity bp = open(self, R.id.blood_pressure, BloodPressureActivity.class);
		ListView list = (ListView) bp.findViewById(R.id.historical_records_list);

		// default period: the same day last month to today, two readings a day before today
		LocalDate today = LocalDate.now();
		int days = (int) ChronoUnit.DAYS.between(today.minusMonths(1), today);
		waitForRows(list, 2 * days);
		assertEquals(today.minusMonths(1) + "至" + today, text(bp, R.id.calendar_text));
		assertEquals("张三", text(bp, R.id.user_name));
		assertTrue(words(bp).containsAll(Arrays.asList("正常(次)", "异常(次)", "正常率(%)", "高压(mmHg)", "脉搏(次/分)")));

		// the last seven days: 14 readings, 4 of them out of range
		choosePeriod(bp, today.minusDays(7), today.minusDays(1));
		waitForRows(list, 14);
		assertEquals("10", text(bp, R.id.normal_count));
		assertEquals("4", text(bp, R.id.abnormal_count));
		assertEquals("71", text(bp, R.id.normal_rate));
		// each row drawn in its layout: the pressures out of range (the 4 alarms) in orange
		int orange = 0;
		for (int i = 0; i < 14; i++) {
			TextView high = (TextView) rows(list).getView(i, null, list).findViewById(R.id.high_pressure);
			orange += high.getCurrentTextColor() == bp.getResources().getColor(R.color.orange) ? 1 : 0;
		}
		assertEquals(4, orange);
		switchesToChart(bp, R.id.blood_pressure_chart_view);
		XYMultipleSeriesDataset data = chart((LinearLayout) bp.findViewById(R.id.blood_pressure_chart_view));
		assertEquals(2, data.getSeriesCount());
		assertEquals("高压", data.getSeriesAt(0).getTitle());
		assertEquals(14, data.getSeriesAt(0).getItemCount());
		// the first reading: 08:00 on the first day of the period
		assertEquals(8 / 24.0, data.getSeriesAt(0).getX(0), 1e-6);

		// a period with no readings
		choosePeriod(bp, today.plusDays(1), today.plusDays(3));
		waitForRows(list, 0);
		assertEquals("0", text(bp, R.id.normal_count));
		assertEquals(0, chart((LinearLayout) bp.findViewById(R.id.blood_pressure_chart_view)).getSeriesAt(0).getItemCount());
	}

	/** The week chart puts every reading inside the week its label names (it was a day off). */
	@Test
	public void weekChartPointsFallInTheirLabelledWeek() throws Exception {
		login();
		SelfExaminationActivity self = open(openChat("pat2001", "张三"), R.id.check_up_self_btn_id,
				SelfExaminationActivity.class);
		BloodPressureActivity bp = open(self, R.id.blood_pressure, BloodPressureActivity.class);
		LocalDate today = LocalDate.now();
		// a Wednesday to the Tuesday two weeks on: week 0 starts on the Sunday before it
		LocalDate start = today.minusDays(35);
		while (start.getDayOfWeek() != java.time.DayOfWeek.WEDNESDAY) {
			start = start.plusDays(1);
		}
		choosePeriod(bp, start, start.plusDays(13));
		waitForRows((ListView) bp.findViewById(R.id.historical_records_list), 28);
		bp.findViewById(R.id.chart_time_filter).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		XYSeries sp = chart((LinearLayout) bp.findViewById(R.id.blood_pressure_chart_view)).getSeriesAt(0);
		LocalDate sunday = start.minusDays(3);
		for (int i = 0; i < sp.getItemCount(); i++) {
			// readings come twice a day in time order from the start
			LocalDate day = start.plusDays(i / 2);
			int week = (int) (ChronoUnit.DAYS.between(sunday, day) / 7);
			assertTrue("reading " + i + " at " + sp.getX(i), sp.getX(i) >= week && sp.getX(i) < week + 1);
		}
	}

	/** A shared blood pressure bubble in the chat opens the screen with just the shared readings, as list and chart. */
	@Test
	public void sharedBubbleOpensJustTheSharedReadings() throws Exception {
		login();
		ContentValues row = new ContentValues();
		row.put("type", 6);
		row.put("jid", "pat2003@cluster.openfire");
		row.put("direction", 0);
		row.put("message", "王强,zz1-pat2003-9-0;zz1-pat2003-6-0,x-1");
		row.put("delivery_status", 1);
		row.put("date", System.currentTimeMillis());
		row.put("packet_id", "p1");
		RuntimeEnvironment.getApplication().getContentResolver().insert(ChatProvider.CONTENT_URI, row);
		ChatActivity chat = openChat("pat2003", "王强");
		final ListView messages = (ListView) chat.findViewById(R.id.chat_message_listView);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return messages.getAdapter() != null && rows(messages).getCount() == 1;
			}
		});
		View bubble = rows(messages).getView(0, null, messages);
		assertEquals("王强的自助体检", ((TextView) bubble.findViewById(R.id.chat_content)).getText().toString());
		bubble.findViewById(R.id.chat_container).performClick();
		BloodPressureActivity bp = start(chat, BloodPressureActivity.class);
		waitForRows((ListView) bp.findViewById(R.id.historical_records_list), 2);
		assertEquals(View.GONE, bp.findViewById(R.id.calendar_bar_layout).getVisibility());
		assertEquals("王强", text(bp, R.id.user_name));
		assertEquals("1", text(bp, R.id.abnormal_count));
		assertEquals("50", text(bp, R.id.normal_rate));
		// the chart shows the shared readings without a filter being picked first
		switchesToChart(bp, R.id.blood_pressure_chart_view);
		assertEquals(2, chart((LinearLayout) bp.findViewById(R.id.blood_pressure_chart_view)).getSeriesAt(0).getItemCount());
	}

	/** Every other kind lists the patient's values of the default period (the last month). */
	@Test
	public void otherKindsListTheirValuesOfTheLastMonth() throws Exception {
		login();
		LocalDate today = LocalDate.now();
		int days = (int) ChronoUnit.DAYS.between(today.minusMonths(1), today);
		SelfExaminationActivity zhang = open(openChat("pat2001", "张三"), R.id.check_up_self_btn_id,
				SelfExaminationActivity.class);
		// glucose every other day (one table row a day), cholesterol and urine weekly
		BloodGlucoseActivity glucose = open(zhang, R.id.blood_glucose, BloodGlucoseActivity.class);
		waitForRows(list(glucose), days / 2);
		View day = rows(list(glucose)).getView(0, null, list(glucose));
		assertTrue(((TextView) day.findViewById(R.id.column_0)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
		switchesToChart(glucose, R.id.blood_glucose_chart_view);
		listsAndCharts(open(zhang, R.id.cholesterol, CholesterolActivity.class), 4, R.id.cholesterol_chart_view);
		UrineAnalysisActivity urine = open(zhang, R.id.urine_analysis, UrineAnalysisActivity.class);
		waitForRows((ListView) urine.findViewById(R.id.urine_analysis_list), 4);
		SelfExaminationActivity wang = open(openChat("pat2003", "王强"), R.id.check_up_self_btn_id,
				SelfExaminationActivity.class);
		listsAndCharts(open(wang, R.id.body_temperature, TemperatureActivity.class), days, R.id.body_temperature_chart_view);
		listsAndCharts(open(wang, R.id.blood_coagulation, BloodCoagulationActivity.class), 4, R.id.blood_coagulation_chart_view);
		SelfExaminationActivity li = open(openChat("pat2002", "李梅"), R.id.check_up_self_btn_id,
				SelfExaminationActivity.class);
		listsAndCharts(open(li, R.id.uric_acid, UricAcidActivity.class), days / 5, R.id.uric_acid_chart_view);
	}

	/** The switch shows the chart in place of the list, each with the height left. */
	static void switchesToChart(Activity screen, int chartView) {
		ListView list = list(screen);
		View chart = screen.findViewById(chartView);
		assertTrue(list.isShown() && !chart.isShown() && height(screen, list) > 300);
		screen.findViewById(R.id.history_records_icon).performClick();
		assertTrue(!list.isShown() && chart.isShown() && height(screen, chart) > 300);
	}

	/** Waits for the rows, draws the first in its row layout (a time and a value) and shows the chart. */
	private static void listsAndCharts(Activity screen, int count, int chartView) throws Exception {
		ListView list = list(screen);
		waitForRows(list, count);
		View row = rows(list).getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().startsWith("20"));
		assertTrue(((TextView) row.findViewById(R.id.value)).getText().toString().matches("[0-9.]+"));
		switchesToChart(screen, chartView);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.historical_records_list);
	}
}
