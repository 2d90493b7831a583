/*
 * Checks the doctor's home tab end to end. openMain fills and submits the real login form, takes
 * the intent the login screen starts and builds MainActivity from it. The test then polls until
 * the order-count tiles and the worksheet list have loaded, checks the counts and the newest
 * worksheet messages, and clicks the refund tile to see which order list it starts.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends PlatformTestBase {

	/** Logs in as doc1001 and opens the main screen, which starts on the home tab. */
	private MainActivity openMain() throws Exception {
		// Built without an intent, as a fresh launch of the login screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		// The click signs in asynchronously; the intent it starts is waited for and then used to
		// build the main screen.
		Intent next = waitForNextActivity(login);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void homeTabShowsOrderCountsAndLatestApplicationsAndATileOpensItsOrders() throws Exception {
		final MainActivity main = openMain();
		final ListView worksheet = (ListView) main.findViewById(R.id.worksheet_list_id);
		// Both loads must finish: the first tile reads 6 and the worksheet holds its four rows.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The worksheet carries a header, so its adapter is a HeaderViewListAdapter and
				// the rows are counted on the wrapped adapter.
				return "6".equals(text(main, R.id.index_frament_shellopping_text_id))
						&& ((HeaderViewListAdapter) worksheet.getAdapter()).getWrappedAdapter().getCount() == 4;
			}
		});
		assertEquals("3", text(main, R.id.index_frament_payment_text_id));
		assertEquals("24", text(main, R.id.index_frament_history_text_id));
		assertEquals("3", text(main, R.id.index_frament_afterSale_refund_text_id));

		// newest first: today's booking of a paid service order, then the applications of the last three days
		ListAdapter rows = ((HeaderViewListAdapter) worksheet.getAdapter()).getWrappedAdapter();
		assertEquals("王强预约了上门输液服务", message(rows, 0, worksheet));
		assertEquals("张三申请了上门护理服务", message(rows, 1, worksheet));
		assertEquals("王强申请了健康咨询服务", message(rows, 3, worksheet));

		main.findViewById(R.id.index_frament_afterSale_refund_layout_id).performClick();
		Intent list = waitForNextActivity(main);
		assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
		// The refund tile tells the order list its type through an int extra; the default 0 would
		// show up if the extra were absent.
		assertEquals(4, list.getIntExtra("type", 0));
	}

	/**
	 * Inflates row i afresh with a null convert view and reads its message text.
	 */
	private static String message(ListAdapter rows, int i, ListView parent) {
		return ((TextView) rows.getView(i, null, parent).findViewById(R.id.service_apply_message)).getText()
				.toString();
	}
}
