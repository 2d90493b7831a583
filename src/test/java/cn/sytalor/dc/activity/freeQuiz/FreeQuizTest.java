package cn.sytalor.dc.activity.freeQuiz;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.platform.bean.FindNewFreeAskLogs;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The free-question tab (MFTWFragment): nothing in this version adds it to a screen, so the test puts
 * it in the main screen, the host its new-question page expects.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeQuizTest extends PlatformTestBase {

	private MainActivity freeQuizTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MFTWFragment()).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	/** The patient names of the rows (new questions are beans, answered ones maps). */
	private static String names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			String name = row instanceof FindNewFreeAskLogs ? ((FindNewFreeAskLogs) row).getUserName()
					: row instanceof Map ? (String) ((Map<?, ?>) row).get("userName") : null;
			if (name != null) {
				sb.append(sb.length() > 0 ? "," : "").append(name);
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

	/** Another doctor (13800000002) takes the question through the platform API. */
	private String takenByAnotherDoctor(String serviceLogId) throws Exception {
		JsonObject login = post("/uums/servlet/userLoginServlet", null,
				"{\"account\":\"13800000002\",\"password\":\"123456\"}");
		JsonObject r = post("/hrs/servlet/executeHealthServiceLog", login.get("token").getAsString(),
				"{\"serviceLogId\":\"" + serviceLogId + "\",\"serviceLogType\":\"mftw\"}");
		return r.get("resultCode").getAsString();
	}

	private JsonObject post(String path, String token, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("{\"header\":{\"token\":\"" + token + "\"},\"body\":" + body + "}").getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return JsonParser.parseString(reply).getAsJsonObject();
	}

	/** The pull-down gesture: what the list calls on its listener when released past the header. */
	private static void pullDown(MyListView list) throws Exception {
		Field f = MyListView.class.getDeclaredField("listViewListener");
		f.setAccessible(true);
		((MyListViewListener) f.get(list)).onRefresh();
	}

	@Test
	public void takeAQuestionOneTakenByAnotherIsRefusedAnswersAreInHistory() throws Exception {
		MainActivity main = freeQuizTab();
		final MyListView newQuiz = waitForView(main, R.id.new_quiz_lv);
		waitForNames(newQuiz, "李梅,王强");

		// 王强's question is taken by another doctor meanwhile: grabbing it gets the server's refusal
		assertEquals("0", takenByAnotherDoctor("MF4001"));
		newQuiz.getAdapter().getView(2, null, newQuiz).findViewById(R.id.answer_quiz_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "该问题已被其他医生抢答".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// 李梅's question is taken: the chat with her opens for it
		newQuiz.getAdapter().getView(1, null, newQuiz).findViewById(R.id.answer_quiz_btn).performClick();
		Intent chat = waitForNextActivity(main);
		assertEquals("抢答成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("pat2002", chat.getDataString());
		assertEquals("MF4002", chat.getStringExtra("service_id"));
		assertEquals("mftw", chat.getStringExtra("service_type"));
		assertEquals("1", chat.getStringExtra("service_status"));

		// pulled again, no open question is left
		pullDown(newQuiz);
		waitForNames(newQuiz, "");

		// history: the questions this doctor answered, newest first
		main.findViewById(R.id.historcal_data_btn).performClick();
		final MyListView history = waitForView(main, R.id.historical_data_lv);
		waitForNames(history, "李梅,张三,李梅");
		// one still being answered opens its chat, a finished one its read-only log
		history.performItemClick(null, 1, 0);
		chat = waitForNextActivity(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("MF4002", chat.getStringExtra("service_id"));
		history.performItemClick(null, 3, 0);
		Intent log = waitForNextActivity(main);
		assertEquals(HistorcalDataChatActivity.class.getName(), log.getComponent().getClassName());
		assertEquals("MF4004", log.getStringExtra("service_id"));
		assertEquals("mftw", log.getStringExtra("service_type"));
	}
}
