/*
 * Checks the income screen's month filter and paging. The list first covers all months. Choosing a
 * month in the wheel dialog reloads both the total and the rows, and dragging up at the end of the
 * list loads the next page. rows leaves header and footer views out of the adapter count.
 * waitForIncome waits until the total text and that row count both match.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalIncomeTest extends PersonalCenterTestBase {

	private static int rows(ListView list) {
		// the list holds a pull-to-refresh header and, while more pages remain, a load-more footer
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitForIncome(final PersonalIncomeActivity income, final ListView list, final String total,
			final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The total and the row count are checked together because both months fill the
				// first page with 21 rows. Without the total, the earlier month's list would
				// already satisfy the wait.
				return total.equals(((TextView) income.findViewById(R.id.total_income)).getText().toString())
						&& rows(list) == count;
			}
		});
	}

	/** Scrolls to the end of the list and drags it up past the load-more threshold. */
	private static void pullUpAtTheEnd(ListView list) {
		// Selects the last adapter position, footer included, so that the end of the list is in
		// view before the drag.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// The drag starts at the list's centre, 10 px above its bottom. It makes five moves of 60
		// px each, then releases 300 px up, 60 ms after the press.
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	@Test
	public void incomeByMonthWithPaging() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_income).performClick();
		PersonalIncomeActivity income = Robolectric.buildActivity(PersonalIncomeActivity.class,
				waitForNextActivity(main)).setup().get();
		ListView list = (ListView) income.findViewById(R.id.dc_order_list_view);
		// all months: 29 records, 21 a page
		waitForIncome(income, list, "2130.00", 21);

		income.findViewById(R.id.choose_date_image_btn).performClick();
		// The year wheel counts from 1900 and the month wheel from zero, so month item 10 appears
		// as 11 in the result text.
		Dialog months = ShadowDialog.getLatestDialog();
		((WheelView) months.findViewById(R.id.year)).setCurrentItem(2026 - 1900);
		((WheelView) months.findViewById(R.id.month)).setCurrentItem(10);
		months.findViewById(R.id.choose_date_ok_id).performClick();
		assertEquals("2026-11", ((TextView) income.findViewById(R.id.choose_result_month_id)).getText().toString());
		// November: 25 records
		waitForIncome(income, list, "1870.00", 21);

		pullUpAtTheEnd(list);
		// The second page adds the remaining 4 of the month's 25 records, taking the row count
		// from 21 to 25.
		waitForIncome(income, list, "1870.00", 25);
	}
}
