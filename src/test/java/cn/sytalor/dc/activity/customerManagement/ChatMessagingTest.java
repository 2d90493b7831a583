/*
 * Tests text chat with patients on Robolectric, where a second XMPP client sends messages to the
 * logged-in doctor. The tests cover notifications raised while the app is in the background, along
 * with the recent-chats list and its unread count. They also cover sending from ChatActivity, the
 * face panel's delete key and blank cells, and notification intents for one-to-one and group
 * chats. The remaining tests exercise the friend info screen and reloading a service chat's
 * history by pulling the list down. `rows` counts rows in the chat table by JID and direction, 0
 * incoming and 1 outgoing, and several tests check stored state through it.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.FaceAdapter;
import cn.sytalor.dc.adapter.RecentChatAdapter;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.stubs.server.XmppServer;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMessagingTest extends ChatTestBase {

	/**
	 * Counts the chat table's rows for one JID and direction; 0 is incoming and 1 outgoing, as the
	 * first test's counts show.
	 */
	private static int rows(String jid, int direction) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] { "_id" }, "jid = ? AND direction = ?", new String[] { jid, String.valueOf(direction) }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void textMessagesGoBothWaysAreListedInRecentChatsAndNotified() throws Exception {
		login("13800000001");
		XMPPConnection patient = patient("pat2001");
		PacketCollector toPatient = patient.createPacketCollector(new PacketTypeFilter(Message.class));

		// the patient writes while the app is in the background (the home key): notified; back in
		// the app the chat is listed with its unread count
		mainController.pause().stop();
		// Pausing and stopping the main activity puts the app in the background, so the incoming
		// message below raises a notification.
		Message hello = new Message(jid("doc1001"), Message.Type.chat);
		hello.setBody("医生，我今天头有点晕");
		hello.setProperty("type", 0);
		patient.sendPacket(hello);
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		// Back in the foreground the customer tab is reopened and idled so the recent-chats list
		// loads.
		mainController.restart().start().resume();
		main.findViewById(R.id.navbar_customer_management_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView recent = (ListView) main.findViewById(R.id.recent_chat_listview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recent.getAdapter() != null && recent.getAdapter().getCount() == 1;
			}
		});
		Contact row = ((RecentChatAdapter) recent.getAdapter()).getItem(0);
		assertEquals("张三", row.getAlias());
		assertEquals("医生，我今天头有点晕", row.getLastMessage());
		// Only the one unread message from the background is counted.
		assertEquals(1, row.getNewMessageCounts());
		// the row shows the name beside the date
		layOut(main);
		View name = recent.getChildAt(0).findViewById(R.id.name);
		// Layout gives the views real bounds: the name must have width and end at or left of the
		// date's left edge, so the two don't overlap.
		assertTrue(name.getWidth() > 0 && name.getRight() <= recent.getChildAt(0).findViewById(R.id.date).getLeft());

		// the doctor opens the chat from the contacts page: the conversation fills the screen above the
		// input bar
		ChatActivity chat = openChat("张三");
		final ListView messages = (ListView) chat.findViewById(R.id.chat_message_listView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return messages.getAdapter() != null && messages.getAdapter().getCount() == 1;
			}
		});
		layOut(chat);
		// A height over 400 px means the message list fills the screen above the input bar rather
		// than collapsing.
		assertTrue(messages.getHeight() > 400);
		assertEquals("医生，我今天头有点晕", ((TextView) messages.getChildAt(0).findViewById(R.id.chat_content)).getText().toString());

		// the doctor answers; a blank message is not sent
		EditText input = (EditText) chat.findViewById(R.id.chat_text_input);
		// Whitespace only counts as blank, so this click sends nothing; the next one sends the
		// real answer.
		input.setText("   ");
		chat.findViewById(R.id.chat_send_text_btn).performClick();
		input.setText("多喝水，注意休息，明天量一下血压");
		chat.findViewById(R.id.chat_send_text_btn).performClick();
		Message answer = (Message) toPatient.nextResult(10000);
		assertEquals("多喝水，注意休息，明天量一下血压", answer.getBody());
		// No second message arrives within 300 ms, which shows the blank click sent nothing.
		assertNull(toPatient.nextResult(300));
		// Exactly one outgoing row, the answer, and one incoming row, the greeting, are stored.
		assertEquals(1, rows(jid("pat2001"), 1));
		assertEquals(1, rows(jid("pat2001"), 0));
	}

	@Test
	public void faceDeleteKeyAfterALoneBracketAndBlankFaceCells() throws Exception {
		login("13800000001");
		ChatActivity chat = openChat("张三");
		EditText input = (EditText) chat.findViewById(R.id.chat_text_input);
		input.setText("好]");
		// The cursor sits after "]", so the delete key acts on that bracket even though there is
		// no face code for it to close.
		input.setSelection(2);
		chat.findViewById(R.id.chat_face_btn).performClick();
		layOut(chat);
		ViewPager faces = (ViewPager) chat.findViewById(R.id.face_pager);
		// the delete key removes the one character before the cursor
		((GridView) faces.getChildAt(0)).performItemClick(null, FaceAdapter.DEFAULT_FACE_PAGE_SIZE, 0);
		// Position DEFAULT_FACE_PAGE_SIZE, the cell after a page's faces, is the delete key; it
		// turns "好]" into "好", removing only the bracket.
		assertEquals("好", input.getText().toString());
		// a page of the 绿帽兄 set has 8 cells for 5 faces: a blank cell does nothing
		chat.findViewById(R.id.face_btn_lmg).performClick();
		// Switching the face set changes the pager's pages, so layout runs again before its first
		// grid is used.
		layOut(chat);
		((GridView) faces.getChildAt(0)).performItemClick(null, 6, 0);
		// Position 6 falls past that page's five faces, so clicking it leaves the input unchanged.
		assertEquals("好", input.getText().toString());
		// No message is sent by using the face panel.
		assertEquals(0, rows(jid("pat2001"), 1));
	}

	@Test
	public void eachNotificationOpensItsOwnChat() throws Exception {
		login("13800000001");
		mainController.pause().stop();
		for (String account : new String[] { "pat2002", "pat2003" }) {
			Message hello = new Message(jid("doc1001"), Message.Type.chat);
			hello.setBody("医生您好");
			hello.setProperty("type", 0);
			patient(account).sendPacket(hello);
		}
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 2;
			}
		});
		Set<String> chats = new HashSet<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Each notification's saved intent carries the JID of the chat it opens as its data.
			chats.add(shadowOf(n.contentIntent).getSavedIntent().getDataString());
		}
		// A set comparison ignores order and would catch two notifications that open the same
		// chat.
		assertEquals(new HashSet<String>(Arrays.asList(jid("pat2002"), jid("pat2003"))), chats);
	}

	@Test
	public void aChatNotifiedAfterAGroupMessageOpensAsAOneToOneChat() throws Exception {
		login("13800000001");
		mainController.pause().stop();
		// a group's message as Smack hands it over, then a patient writes
		main.getXMPPService().newMessage("team1@" + XmppServer.MUC_DOMAIN, jid("pat2001"), "大家好", 0, null, null);
		// The group message is handed to the service directly, the way Smack passes it on; a
		// patient's own message follows it.
		Message hello = new Message(jid("doc1001"), Message.Type.chat);
		hello.setBody("医生您好");
		hello.setProperty("type", 0);
		patient("pat2002").sendPacket(hello);
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 2;
			}
		});
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			// fromGroupChat must be true only for the intent whose data is a conference address;
			// the data string is the failure message.
			assertEquals(open.getDataString(), open.getDataString().contains("@conference."), open.getBooleanExtra("fromGroupChat", false));
		}
	}

	@Test
	public void friendInfoRowsWorkByTapping() throws Exception {
		login("13800000001");
		ChatActivity chat = openChat("张三");
		// The right title icon opens the friend info screen for this contact.
		chat.findViewById(R.id.view_right_layout_icon).performClick();
		final ShowFriendInfoActivity info = Robolectric.buildActivity(ShowFriendInfoActivity.class, waitForNextActivity(chat))
				.setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The info screen is ready once it is connected and its container is visible; rows
				// are checked only after that.
				return info.isConnected() && info.findViewById(R.id.contact_info_container).getVisibility() == View.VISIBLE;
			}
		});
		layOut(info);
		// Layout makes sure the move-group row is drawn with a real height, not collapsed.
		assertTrue(info.findViewById(R.id.move_group_layout_id).getHeight() > 0);
		info.findViewById(R.id.clear_chat_logs_layout_id).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming clears the logs; the main looper is idled so the success toast is posted
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(info.getString(R.string.toast_remove_all_chat_log_succeed, "张三"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyOfAServiceChatLoadsAgainOnPullDown() throws Exception {
		login("13800000001");
		Intent open = new Intent(main, ChatActivity.class);
		open.setData(android.net.Uri.parse(jid("pat2001")));
		open.putExtra("alias", "张三");
		open.putExtra("service_id", "ZX3001");
		open.putExtra("service_type", "zx");
		open.putExtra("service_status", "2");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Opening a service chat loads its history, one message each way, into the chat
				// table.
				return rows(jid("pat2001"), 0) == 1 && rows(jid("pat2001"), 1) == 1;
			}
		});
		// Deleting those rows empties the list, so only a reload can bring them back.
		RuntimeEnvironment.getApplication().getContentResolver().delete(ChatProvider.CONTENT_URI, "jid = ?",
				new String[] { jid("pat2001") });
		final ListView list = (ListView) chat.findViewById(R.id.chat_message_listView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list must be empty and at its top, since the pull-down only reloads from the
				// top.
				return list.getCount() == 0 && list.getFirstVisiblePosition() == 0;
			}
		});
		long t = android.os.SystemClock.uptimeMillis();
		// The gesture presses at y=10, drags to y=300 and releases there, a downward pull on the
		// list.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 50, 300, 0));
		// The reload restores exactly one row each way, the same history as before.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(jid("pat2001"), 0) == 1 && rows(jid("pat2001"), 1) == 1;
			}
		});
	}
}
