/*
 * Tests the remote-diagnosis page, which host places on the main screen. A new request is opened,
 * its pictures load, and the full-size picture is fetched over HTTP. Advice is required and then
 * sent, after which the request moves from the new list to the history list, where its detail
 * shows the advice. A second test checks that tapping the history header does nothing, and that
 * each pull-down after an empty search sends a new request. The waits poll list counts and the
 * server's request count because every load answers on another thread.
 */
package cn.sytalor.dc.activity.remoteDiagnosis;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.remoteMonitor.RemoteMonitorTestBase;
import cn.sytalor.dc.photo.brower.BrowserPhotoActivity;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 远程诊断: YCZDFragment with its new and history pages and the two request screens. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDiagnosisTest extends RemoteMonitorTestBase {

	private static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String text(ListView list, int position, int id) {
		// Builds a fresh row from the adapter with no convert view, so the text comes from the
		// adapter's data and not from what is laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private YCZDFragment openPages(MainActivity main) throws Exception {
		final YCZDFragment page = host(main, new YCZDFragment());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test data holds two new requests, and the tests start only after both are
				// listed.
				return count((ListView) page.getView().findViewById(R.id.new_application_listview)) == 2;
			}
		});
		return page;
	}

	private static ListView history(YCZDFragment page) {
		return (ListView) page.getView().findViewById(R.id.flipper_list_data_id);
	}

	@Test
	public void doctorTakesANewRequestAnswersItAndFindsItInHistory() throws Exception {
		MainActivity main = openMain().get();
		final YCZDFragment page = openPages(main);
		final ListView news = (ListView) page.getView().findViewById(R.id.new_application_listview);
		assertEquals("张三", text(news, 0, R.id.new_application_name_tv));
		assertEquals("右手腕皮疹三天，伴瘙痒", text(news, 0, R.id.new_application_content_tv));

		news.performItemClick(null, 0, 0);
		Intent next = waitForNextActivity(main);
		final EditRemoteDiagnosisInfoActivity edit = Robolectric.buildActivity(EditRemoteDiagnosisInfoActivity.class, next)
				.setup().get();
		final GridView pictures = (GridView) edit.findViewById(R.id.detail_view_pic_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The picture grid fills only when the detail reply arrives; this request comes
				// with two pictures.
				return pictures.getAdapter().getCount() == 2;
			}
		});
		assertEquals("右手腕皮疹三天，伴瘙痒", ((TextView) edit.findViewById(R.id.content_text_id)).getText().toString());
		assertTrue(((TextView) edit.findViewById(R.id.apply_time_text_id)).getText().toString().startsWith("申请时间："));

		// the second case picture opens full size from the file server
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.item_free_ask_pic).performClick();
		Intent browse = shadowOf(edit).getNextStartedActivity();
		assertEquals(BrowserPhotoActivity.class.getName(), browse.getComponent().getClassName());
		ArrayList<String> urls = browse.getStringArrayListExtra("urls");
		assertEquals(2, urls.size());
		// Fetches the second URL directly to prove it points at a live JPEG, not just a
		// well-formed address.
		HttpURLConnection full = (HttpURLConnection) new URL(urls.get(1)).openConnection();
		assertEquals(200, full.getResponseCode());
		assertEquals("image/jpeg", full.getContentType());
		full.disconnect();

		edit.findViewById(R.id.view_right_layout_text).performClick();
		assertEquals("请输入建议内容", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.addvice_content_text_id)).setText("接触性皮炎可能，外用炉甘石洗剂");
		edit.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// the refresh broadcast reloads both pages: the request has left the new ones
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions together show the reload came after the send: the new list drops
				// to one request and history gains the answered one.
				return count(news) == 1 && rows(history(page)) == 2;
			}
		});

		page.getView().findViewById(R.id.historcal_diagnosis_data_btn).performClick(); // reloads the page
		final ListView done = history(page);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(done) == 2;
			}
		});
		assertEquals("张三", text(done, 1, R.id.new_application_name_tv));
		// In the history list, position 0 is the header, so position 1 is its first data row; the
		// new list above has no such offset.
		done.performItemClick(null, 1, 1);
		next = waitForNextActivity(main);
		final RemoteDiagnosisInfoActivity info = Robolectric.buildActivity(RemoteDiagnosisInfoActivity.class, next)
				.setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The advice arrives with the detail reply, so an empty field means the reply has
				// not been handled yet.
				return ((TextView) info.findViewById(R.id.addvice_content_text_id)).length() > 0;
			}
		});
		assertEquals("接触性皮炎可能，外用炉甘石洗剂",
				((TextView) info.findViewById(R.id.addvice_content_text_id)).getText().toString());
		assertEquals(2, ((GridView) info.findViewById(R.id.detail_view_pic_list)).getAdapter().getCount());
	}

	@Test
	public void historyHeaderTapOpensNothingAndPullRefreshWorksAfterAnEmptySearch() throws Exception {
		MainActivity main = openMain().get();
		final YCZDFragment page = openPages(main);
		page.getView().findViewById(R.id.historcal_diagnosis_data_btn).performClick();
		final ListView done = history(page);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(done) == 1;
			}
		});
		done.performItemClick(null, 0, 0);
		// Position 0 is the header row, and tapping it must start no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		// a search that finds nothing, pulled down twice: each pull asks the server again
		((EditText) page.getView().findViewById(R.id.search_edit_id)).setText("无此病人");
		page.getView().findViewById(R.id.search_tv).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(done) == 0;
			}
		});
		// The pull handler is read from the list's private field; calling onRefresh directly acts
		// as the drag gesture.
		MyListViewListener pull = pullListener((MyListView) done);
		final int searched = server.getRequestCount();
		pull.onRefresh();
		waitForRequestAfter(searched);
		// Letting the first pull's reply be handled before the second pull proves that the second
		// pull asks the server again, instead of riding on a request still in flight.
		waitForQuietServer();
		final int pulled = server.getRequestCount();
		pull.onRefresh();
		waitForRequestAfter(pulled);
	}

	private void waitForRequestAfter(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.getRequestCount() > count;
			}
		});
	}

	/** Runs the main looper until the server has had no request for a while (the replies are handled). */
	private void waitForQuietServer() throws Exception {
		// One-element arrays let the anonymous callable keep values between polls. last starts at
		// -1, so the first poll always records the current count and time.
		final int[] last = { -1 };
		final long[] since = { 0 };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (server.getRequestCount() != last[0]) {
					last[0] = server.getRequestCount();
					since[0] = System.currentTimeMillis();
				}
				// Worked case: if the count last changed at time t, the wait ends at the first
				// poll after t + 500 ms.
				return System.currentTimeMillis() - since[0] > 500;
			}
		});
	}

	/** What the list calls when the doctor pulls it down. */
	private static MyListViewListener pullListener(MyListView list) throws Exception {
		// Reflection ties this helper to the field name listViewListener; if that field is
		// renamed, the lookup throws NoSuchFieldException.
		Field f = MyListView.class.getDeclaredField("listViewListener");
		f.setAccessible(true);
		return (MyListViewListener) f.get(list);
	}
}
