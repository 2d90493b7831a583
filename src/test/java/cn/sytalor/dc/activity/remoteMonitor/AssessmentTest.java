/*
 * Tests the assessment page, which host places on the main screen, together with its detail
 * screen. An unassessed request is opened, its glucose link is followed, empty advice is refused
 * and advice is sent. After the main screen resumes, the request shows as assessed and its send
 * button is gone. A second test points the stored port at a closed socket so the first send fails,
 * then restores the port and sends again. The row helpers add one to each index because position 0
 * of the list is its header.
 */
package cn.sytalor.dc.activity.remoteMonitor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.health.BloodGlucoseActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 评估建议: PGJYFragment and EvluatingProposalInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTest extends RemoteMonitorTestBase {

	/** Opens the assessment list on the main screen and waits for its four requests. */
	private ListView openList(MainActivity main) throws Exception {
		PGJYFragment page = host(main, new PGJYFragment());
		final ListView list = (ListView) page.getView().findViewById(R.id.flipper_list_data_id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// rows leaves out the header and footer, so a count of four means all four
				// requests in the test data have arrived.
				return rows(list) == 4;
			}
		});
		return list;
	}

	/** Taps the row (after the list header) and opens the detail screen it starts. */
	private EvluatingProposalInfoActivity open(MainActivity main, ListView list, int row) throws Exception {
		// row + 1 skips the header; the detail screen is then built from the intent the main
		// screen started.
		list.performItemClick(null, row + 1, row + 1);
		Intent next = waitForNextActivity(main);
		final EvluatingProposalInfoActivity info = Robolectric.buildActivity(EvluatingProposalInfoActivity.class, next)
				.setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test result is filled from the detail reply, so a non-empty field marks the
				// screen as loaded.
				return ((TextView) info.findViewById(R.id.text_test_result_id)).length() > 0;
			}
		});
		return info;
	}

	private static String status(ListView list, int row) {
		View view = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) view.findViewById(R.id.history_date_text_id)).getText().toString();
	}

	@Test
	public void doctorOpensARequestSendsAdviceAndItMovesToDone() throws Exception {
		ActivityController<MainActivity> controller = openMain();
		MainActivity main = controller.get();
		ListView list = openList(main);
		assertEquals("未评估", status(list, 0));
		assertEquals("已评估", status(list, 2));

		final EvluatingProposalInfoActivity info = open(main, list, 0);
		assertEquals("空腹血糖偏高：8.9 mmol/L", ((TextView) info.findViewById(R.id.text_test_result_id)).getText().toString());
		info.findViewById(R.id.view_right_layout_text).performClick();
		assertEquals(BloodGlucoseActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		info.findViewById(R.id.send_message_btn_id).performClick();
		assertEquals("建议内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());

		((EditText) info.findViewById(R.id.advice_edit_text_id)).setText("控制主食，一周后复查空腹血糖");
		// The counter shows the typed characters over a limit of 350; the 14-character advice
		// gives 14/350.
		assertEquals("14/350", ((TextView) info.findViewById(R.id.remote_diagnosis_input_tips)).getText().toString());
		info.findViewById(R.id.send_message_btn_id).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.isFinishing();
			}
		});
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// The list is expected to reload once the main screen resumes, as it does when the user
		// comes back from the detail screen.
		controller.pause().resume(); // back on the list
		final ListView shown = list;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(shown) == 4 && "已评估".equals(status(shown, 0));
			}
		});
		EvluatingProposalInfoActivity again = open(main, list, 0);
		assertEquals("控制主食，一周后复查空腹血糖",
				((EditText) again.findViewById(R.id.advice_edit_text_id)).getText().toString());
		// Once the request is assessed, its stored advice is shown and the send button is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.send_message_btn_id).getVisibility());
	}

	@Test
	public void sendingAgainWorksAfterANetworkFailure() throws Exception {
		MainActivity main = openMain().get();
		final EvluatingProposalInfoActivity info = open(main, openList(main), 1);
		((EditText) info.findViewById(R.id.advice_edit_text_id)).setText("低盐饮食");

		// Binding port 0 gets a free port from the system; closing it leaves a port that refuses
		// connections, so the send fails at once.
		ServerSocket closed = new ServerSocket(0);
		SharedPreferenceUtil.putString("HTTP_PORT", String.valueOf(closed.getLocalPort()));
		closed.close();
		final int before = server.getRequestCount();
		info.findViewById(R.id.send_message_btn_id).performClick();
		// a refused loopback connection fails at once: give its failure a second to come back
		final long end = System.currentTimeMillis() + 1000;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		// After a failed send, the screen must stay open so the doctor can try again.
		assertFalse(info.isFinishing());
		// Restoring the real port lets the retry reach the test server; the retry also requires
		// that the failed click left the button usable.
		SharedPreferenceUtil.putString("HTTP_PORT", String.valueOf(server.getPort()));
		info.findViewById(R.id.send_message_btn_id).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.isFinishing();
			}
		});
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getRequestCount() > before);
	}
}
