/*
 * Drives the doctor's group-chat features end to end against the stub XMPP server, with a
 * patient's own Smack client standing in for the other side. The long test creates a group from
 * the customer tab, pulls contacts into it, exchanges messages, lists and invites members, sees a
 * patient leave and finally leaves itself, checking both the app's MUCManager maps and the
 * server's member list at each step. Other tests cover offline group messages across a logout and
 * the member reply's XML. Waits poll with waitFor, because replies arrive on the connection's
 * threads rather than on the main looper.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.adapter.GroupChatRoomAdapter;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.platform.bean.MucMember;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.xmpp.MUCManager;
import cn.sytalor.dc.xmpp.iq.ExitMucRequestIq;
import cn.sytalor.dc.xmpp.iq.GetMucMembersResponseIq;
import cn.sytalor.dc.xmpp.iq.PullToMucResponseIq;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends ChatTestBase {

	/**
	 * Kept apart from mainController because the long test builds the activity itself, and
	 * groupPage needs this controller to pause and resume it.
	 */
	private ActivityController<MainActivity> controller;

	private MUCManager muc() {
		return main.getXMPPService().getSmack().getMUCManager();
	}

	/** The group page, read again as after coming back to the screen. */
	private GroupChatRoomAdapter groupPage() {
		// Pausing and resuming makes the screen read its group list again, so rooms added or left
		// since then show up.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return (GroupChatRoomAdapter) ((ListView) main.findViewById(R.id.groupchat_tree_view)).getAdapter();
	}

	/** Long-presses the group's row and picks the quick action at index. */
	private void groupAction(int index) {
		main.findViewById(R.id.fragment_title_bar_middle_button_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.groupchat_tree_view);
		// An unlaid-out ListView has no child views, so it is measured and laid out at 480x800 to
		// make getChildAt(0) return the first group's row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The listener is called directly for position 0, so the quick actions are always those of
		// the first group listed.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		LinearLayout tracks = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		// Entries alternate with dividers, so action index maps to child index*2: index 2, the
		// add-contacts entry here, is child 4.
		tracks.getChildAt(index * 2).performClick(); // items with dividers between them
	}

	/** Ticks the named contacts in the picker and confirms. */
	private static void pick(ClusterMemberActivity picker, String... names) {
		ListView list = (ListView) picker.findViewById(R.id.cluster_member_lv);
		for (String name : names) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each row is built fresh with no convertView and its checkbox is clicked when the
				// label equals the name; several matching rows would all be ticked.
				View row = list.getAdapter().getView(i, null, list);
				if (name.equals(((TextView) row.findViewById(R.id.cluster_member_tv)).getText().toString())) {
					((CheckBox) row.findViewById(R.id.cluster_member_cb)).performClick();
				}
			}
		}
		// Confirming in the picker finishes it, which the long test checks through isFinishing.
		picker.findViewById(R.id.view_right_layout_text).performClick();
	}

	private List<String> serverMembers(String roomName) {
		return server.getXmppServer().members(roomName);
	}

	/**
	 * Sends the text with the same type property the patient's answer in the long test carries.
	 */
	private static void post(MultiUserChat room, String text) throws Exception {
		Message message = room.createMessage();
		message.setBody(text);
		message.setProperty("type", 0);
		room.sendMessage(message);
	}

	private static void waitForGroupMessage(final String roomJid, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls the chat provider until a row with this room jid and this exact text has
				// been stored.
				Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
						new String[] { "message" }, "room_jid = ? AND message = ?", new String[] { roomJid, text }, null);
				boolean found = c.moveToFirst();
				c.close();
				return found;
			}
		});
	}

	/** East of UTC too, what was posted in a group while the doctor was logged out comes at his next login. */
	@Test
	public void groupMessagePostedWhileLoggedOutArrivesAtTheNextLogin() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The zone is set east of UTC for the whole test and restored in finally, so later tests
		// keep the JVM's default.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			login("13800000001");
			// The room is created through MUCManager directly, not through the screens, and its
			// jid is used for the patient's client.
			String roomJid = muc().createRoom(SharedPreferenceUtil.getString("USER_ACCOUNT", ""), "随访群").getRoom();
			MultiUserChat patientRoom = new MultiUserChat(patient("pat2001"), roomJid);
			patientRoom.join("pat2001");
			post(patientRoom, "今早135/85");
			waitForGroupMessage(roomJid, "今早135/85");

			// After logout the patient posts a second message, so it can reach the doctor only
			// once he logs in again.
			main.getXMPPService().logout();
			post(patientRoom, "今晚130/80");
			main.getXMPPService().Login(SharedPreferenceUtil.getString("USER_ACCOUNT", ""),
					SharedPreferenceUtil.getString("PASSWORD", ""));
			waitForXmppLogin(20);
			waitForGroupMessage(roomJid, "今晚130/80");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The member reply, written out, keeps a member's name apart from the account. */
	@Test
	public void memberReplyCarriesTheMembersName() {
		MucMember member = new MucMember();
		member.setUsername("pat2001");
		member.setName("张三");
		GetMucMembersResponseIq reply = new GetMucMembersResponseIq();
		reply.addMember(member);
		// Only the written XML is checked: the member's display name must appear as a name
		// attribute.
		assertTrue(reply.getChildElementXML().contains("name=\"张三\""));
	}

	@Test
	public void groupCreatedWithContactsChatsListsAddsLosesMembersAndIsLeft() throws Exception {
		// Built here, not through login(account), so the controller is kept for groupPage; the
		// wait is only for isConnected, not the full login.
		controller = Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup();
		main = controller.get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.isConnected();
			}
		});
		XMPPConnection patient = patient("pat2001");
		// The collector is created before the pull so the PullToMucResponseIq is not missed if it
		// arrives early.
		PacketCollector pulled = patient.createPacketCollector(new PacketTypeFilter(PullToMucResponseIq.class));

		// create the group from the customer tab's menu
		main.findViewById(R.id.navbar_customer_management_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.account_show_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_groupchat_btn).performClick();
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(create).getView()).setText("高血压随访群");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The room counts as created once the manager's own room map holds exactly one
				// entry.
				return muc().getMyRoomMap().size() == 1;
			}
		});
		GroupChatRoomAdapter groups = groupPage();
		assertEquals(1, groups.getCount());
		assertEquals("高血压随访群", groups.getItem(0).getNaturalName());
		final String roomJid = groups.getItem(0).getJid();
		final String roomName = groups.getItem(0).getName();

		// add the chosen contacts: they become members, the pulled patient is told
		groupAction(2);
		Intent addIntent = waitForNextActivity(main);
		ClusterMemberActivity add = Robolectric.buildActivity(ClusterMemberActivity.class, addIntent).setup().get();
		pick(add, "张三", "李梅");
		assertTrue(add.isFinishing());
		// Waits up to 10 s for the patient's notice that he was pulled in, naming this room.
		assertEquals(roomName, ((PullToMucResponseIq) pulled.nextResult(10000)).getRoomName());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three members: the doctor plus the two contacts picked.
				return muc().getMyRoomMemberMap().get(roomJid).size() == 3;
			}
		});
		assertEquals(3, serverMembers(roomName).size());

		// chat in the group with the patient's own client in the room
		MultiUserChat patientRoom = new MultiUserChat(patient, roomJid);
		patientRoom.join("pat2001");
		ListView list = (ListView) main.findViewById(R.id.groupchat_tree_view);
		// A click on row 0 opens the chat of the only group listed.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, waitForNextActivity(main)).setup().get();
		((EditText) chat.findViewById(R.id.chat_text_input)).setText("大家每天早晚各量一次血压");
		chat.findViewById(R.id.chat_send_text_btn).performClick();
		// Waits up to 10 s for the doctor's message to reach the patient's client in the room.
		Message got = patientRoom.nextMessage(10000);
		assertEquals("大家每天早晚各量一次血压", got.getBody());
		Message answer = patientRoom.createMessage();
		answer.setBody("收到，今早135/85");
		answer.setProperty("type", 0);
		patientRoom.sendMessage(answer);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The patient's answer must be stored for this room with direction 0 and the
				// patient's jid as sender.
				Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
						new String[] { "message" }, "room_jid = ? AND direction = 0 AND jid = ?",
						new String[] { roomJid, jid("pat2001") }, null);
				boolean found = c.moveToFirst() && "收到，今早135/85".equals(c.getString(0));
				c.close();
				return found;
			}
		});

		// the member screen lists the three members; inviting 王强 adds a fourth
		groupAction(0);
		Intent membersIntent = waitForNextActivity(main);
		ChatRoomMemberDataActivity members = Robolectric.buildActivity(ChatRoomMemberDataActivity.class, membersIntent).setup().get();
		GridView grid = (GridView) members.findViewById(R.id.chat_room_menber_gv);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("高血压随访群", ((TextView) members.findViewById(R.id.chat_room_name_tv)).getText().toString());
		members.findViewById(R.id.add_user_tv).performClick();
		// Robolectric does not pass results between activities built on their own, so the picker's
		// result code and intent are handed back to the member screen by hand.
		ShadowActivity.IntentForResult select = shadowOf(members).getNextStartedActivityForResult();
		ClusterMemberActivity picker = Robolectric.buildActivity(ClusterMemberActivity.class, select.intent).setup().get();
		pick(picker, "王强");
		shadowOf(members).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(4, grid.getAdapter().getCount());
		// The server's room list now holds 王强's account too.
		assertTrue(serverMembers(roomName).contains(jid("pat2003")));

		// 张三 leaves the group as his app does: the others are told and drop him
		Presence update = new Presence(Presence.Type.available);
		update.setTo(jid("doc1001"));
		update.setProperty("groupUpdate", roomJid);
		patientRoom.leave();
		// The exit request goes to the server first; the wait below confirms the server has
		// dropped him before the others are told.
		patient.sendPacket(new ExitMucRequestIq(roomName));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !serverMembers(roomName).contains(jid("pat2001"));
			}
		});
		patient.sendPacket(update);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The doctor's app has taken the update and removed 张三 from its member map for
				// this room.
				return !muc().getMyRoomMemberMap().get(roomJid).containsKey(jid("pat2001"));
			}
		});

		// the doctor leaves from the member screen: gone from his list and from the group
		members.findViewById(R.id.go_back_chat_room_btn).performClick();
		// Confirms leaving in the dialog; idling the looper lets the member screen set its result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(members).getResultCode());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !serverMembers(roomName).contains(jid("doc1001"));
			}
		});
		// Read again after resuming, the group page no longer lists the room.
		assertEquals(0, groupPage().getCount());
		// The room stays on the server with its remaining members after the doctor leaves it.
		assertFalse(serverMembers(roomName).isEmpty());
	}
}
