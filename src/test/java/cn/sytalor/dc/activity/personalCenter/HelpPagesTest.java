/*
 * Checks the help list and one help page. The list must show five fixed topics in order. Tapping
 * the second topic opens a detail screen whose web view loads a page from the test server. That
 * page is then fetched over plain HTTP to confirm it carries the topic's heading.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest extends PersonalCenterTestBase {

	@Test
	public void helpPagesOpen() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.app_help).performClick();
		HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class, waitForNextActivity(main))
				.setup().get();
		ListView listView = (ListView) list.findViewById(R.id.help_listview);
		String[] titles = { "登录与医生认证", "订单与服务申请", "服务与商品管理", "客户管理与聊天", "远程监护" };
		// The count equals the number of titles only if the adapter adds no extra rows. Each row
		// is inflated fresh through getView to read its title.
		assertEquals(titles.length, listView.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.help_title)).getText().toString());
		}

		// Position 1 is the second topic; the URL checked below carries that topic's key in its
		// img parameter.
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
		HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The shadow only records the requested URL and renders nothing, so the page body is
		// fetched separately below.
		String url = shadowOf((WebView) detail.findViewById(R.id.help_webview)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + server.getPort() + "/chims/andoird_dc_help/index.jsp?img=order", url);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies the body in chunks of up to 4096 bytes until read reports the end of the stream.
		// The bytes are decoded as UTF-8 so that the Chinese heading can be matched.
		for (int n; (n = in.read(buf)) > 0;) {
			page.write(buf, 0, n);
		}
		in.close();
		assertTrue(page.toString("UTF-8").contains("<h2>订单与服务申请</h2>"));
	}
}
