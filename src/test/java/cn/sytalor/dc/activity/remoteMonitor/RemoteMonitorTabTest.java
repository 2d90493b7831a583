/*
 * Walks through the remote-monitor tab. Its alarm list holds five entries, and the status and
 * patient pickers filter it without a new load. The date dialog keeps only the chosen day's
 * alarms. The search screen refuses an empty keyword and finds alarms by name, and the day filter
 * survives a pause and resume. pick and text both build views straight from adapters, so they read
 * data without depending on layout.
 */
package cn.sytalor.dc.activity.remoteMonitor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteMonitorTabTest extends RemoteMonitorTestBase {

	@Test
	public void tabListsThePatientsAlarmsFiltersNarrowThemAndSearchFindsByName() throws Exception {
		ActivityController<MainActivity> controller = openMain();
		final MainActivity main = controller.get();
		main.findViewById(R.id.navbar_remote_monitor_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.message_listview);
				// The tab's list view exists only after the tab is shown, so a null view keeps the
				// wait going.
				return list != null && list.getAdapter().getCount() == 5;
			}
		});
		ListView list = (ListView) main.findViewById(R.id.message_listview);
		// newest first: today's blood pressure alarm of 张三 is the second row, after 李梅's glucose
		assertEquals("李梅", text(list, 0, R.id.sick_name_id));
		assertEquals("血压偏高：收缩压 156 mmHg，舒张压 98 mmHg，心率 88 次/分", text(list, 1, R.id.message_content_text_id));
		assertEquals("未评估", text(list, 1, R.id.status_text_id));

		// the patient picker holds the patients of the first reply, without a second visit
		pick(main, R.id.all_type_id, R.id.type_listview, 1); // 已评估
		// The count is read right after pick with no wait, because the filter works on the list
		// already loaded.
		assertEquals(2, list.getAdapter().getCount());
		pick(main, R.id.sick_btn_id, R.id.sick_listview, 2); // 全部, 李梅, 张三, 王强 (most recent first)
		assertEquals("张三", ((TextView) main.findViewById(R.id.sick_btn_id)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("已评估", text(list, 0, R.id.status_text_id));

		pick(main, R.id.all_type_id, R.id.type_listview, 0); // 全部
		main.findViewById(R.id.calendar_btn_id).performClick();
		// With the patient filter still set and the type back to all, confirming today's date
		// leaves one alarm.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_date_ok_id).performClick(); // the wheel starts on today
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("血压偏高：收缩压 156 mmHg，舒张压 98 mmHg，心率 88 次/分", text(list, 0, R.id.message_content_text_id));

		main.findViewById(R.id.search_layout_id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		SearchEvluatingProposalResultListActivity search = Robolectric
				.buildActivity(SearchEvluatingProposalResultListActivity.class, next).setup().get();
		search.findViewById(R.id.search_id).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		EditText keyword = (EditText) search.findViewById(R.id.keyword);
		shadowOf(search).setCurrentFocus(keyword); // the doctor types in it
		keyword.setText("李");
		search.findViewById(R.id.search_id).performClick();
		ListView found = (ListView) search.findViewById(R.id.search_message_listview);
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("尿酸偏高：0.41 mmol/L", text(found, 1, R.id.message_content_text_id));

		// back on the tab, the day's filter still holds
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
	}

	/** Opens a picker by its button and taps its entry at position. */
	private static void pick(MainActivity main, int button, int listId, int position) {
		main.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView entries = (ListView) popup.getContentView().findViewById(listId);
		// Both the built row view and the position are passed, so listeners that read the view
		// work as well as those that read the position.
		entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
	}

	private static String text(ListView list, int row, int id) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
