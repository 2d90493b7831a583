package cn.sytalor.dc.activity.customerManagement;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.RecentChatAdapter;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.entitys.Contact;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMessagingTest extends ChatTestBase {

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

		// the patient writes while no chat is open: stored, notified, listed with its unread count
		Message hello = new Message(jid("doc1001"), Message.Type.chat);
		hello.setBody("医生，我今天头有点晕");
		hello.setProperty("type", 0);
		patient.sendPacket(hello);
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
		assertEquals(1, row.getNewMessageCounts());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// the doctor opens the chat from the contacts page and answers; a blank message is not sent
		main.findViewById(R.id.fragment_title_bar_right_button_id).performClick();
		ExpandableListView contacts = (ExpandableListView) main.findViewById(R.id.roster_tree_view);
		int group = 0;
		while (!"我的客户".equals(((cn.sytalor.dc.adapter.RosterAdapter) contacts.getExpandableListAdapter()).getGroup(group).getGroupName())) {
			group++;
		}
		contacts.expandGroup(group);
		int child = 0;
		while (!"张三".equals(((cn.sytalor.dc.adapter.RosterAdapter) contacts.getExpandableListAdapter()).getChild(group, child).getAlias())) {
			child++;
		}
		contacts.performItemClick(null, contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		Intent open = waitForNextActivity(main);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		EditText input = (EditText) chat.findViewById(R.id.chat_text_input);
		input.setText("   ");
		chat.findViewById(R.id.chat_send_text_btn).performClick();
		input.setText("多喝水，注意休息，明天量一下血压");
		chat.findViewById(R.id.chat_send_text_btn).performClick();
		Message answer = (Message) toPatient.nextResult(10000);
		assertEquals("多喝水，注意休息，明天量一下血压", answer.getBody());
		assertNull(toPatient.nextResult(300));
		assertEquals(1, rows(jid("pat2001"), 1));
		assertTrue(rows(jid("pat2001"), 0) == 1);
	}
}
