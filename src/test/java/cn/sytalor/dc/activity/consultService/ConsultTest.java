package cn.sytalor.dc.activity.consultService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The consult tab (ZXFragment): nothing in this version adds it to a screen, so the test puts it in
 * the main screen, the host its pages expect.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest extends PlatformTestBase {

	private MainActivity consultTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZXFragment()).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	/** Patient names of the list's rows, in order (rows are maps of the consult's fields). */
	private static String names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof Map) {
				sb.append(sb.length() > 0 ? "," : "").append(((Map<?, ?>) row).get("sickName"));
			}
		}
		return sb.toString();
	}

	private static void waitForNames(final ListView list, final String names) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names.equals(names(list));
			}
		});
	}

	@Test
	public void callAConsultFinishItAndFindItInHistory() throws Exception {
		MainActivity main = consultTab();
		final ListView current = waitForView(main, R.id.current_consult_listview);
		waitForNames(current, "李梅,王强");
		assertEquals("已服务0人，等待2人", ((TextView) main.findViewById(R.id.wait_and_show_info_id)).getText().toString());

		// call the first in the queue: the chat with her opens for this consult
		current.getAdapter().getView(0, null, current).findViewById(R.id.call_btn_id).performClick();
		Intent chat = waitForNextActivity(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("pat2002", chat.getDataString());
		assertEquals("ZX3002", chat.getStringExtra("service_id"));
		assertEquals("zx", chat.getStringExtra("service_type"));
		assertEquals("1", chat.getStringExtra("service_status"));

		// finish it in the chat ("结束服务", confirmed)
		ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		chatScreen.findViewById(R.id.view_right_layout_text).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the refresh broadcast reloads both pages: one waiting, one served today
		waitForNames(current, "王强");
		assertEquals("已服务1人，等待1人", ((TextView) main.findViewById(R.id.wait_and_show_info_id)).getText().toString());
		main.findViewById(R.id.historcal_consult_btn).performClick();
		final ListView history = waitForView(main, R.id.lv_historical_consult_list);
		waitForNames(history, "李梅,张三");

		// a finished consult opens its read-only chat
		int row = 1; // position 0 is the pull-down header
		history.getAdapter().getView(row, null, history).findViewById(R.id.layout_id).performClick();
		Intent log = waitForNextActivity(main);
		assertEquals(HistoricalConsultInfoActivity.class.getName(), log.getComponent().getClassName());
		assertEquals("ZX3002", log.getStringExtra("service_id"));
		assertEquals("2", log.getStringExtra("service_status"));
	}
}
