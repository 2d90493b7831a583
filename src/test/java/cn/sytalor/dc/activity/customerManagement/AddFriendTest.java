/*
 * Tests adding another doctor as a friend over XMPP, seen from both the app and a second client
 * that answers by hand. `loginBeside` logs the app in and opens the other client in manual
 * subscription mode, with a collector catching every presence it receives. Outgoing requests are
 * answered by `acceptOnTheOtherSide`, while incoming requests are sent by `request` and then
 * opened the way the message list opens them. `receives` waits for given presence types on the
 * other side, and `waitForFriend` waits for a two-way roster entry plus a stored contact group.
 * Each test must call `loginBeside` first, because every helper reads `other` and `presences`.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.util.ImageUtil;

import com.google.zxing.client.android.CaptureActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest extends ChatTestBase {

	/**
	 * The second client, set by loginBeside; every helper that sends or reads presences depends on
	 * it.
	 */
	private XMPPConnection other;
	/**
	 * Collects every presence the second client receives from the moment it logs in, so none sent
	 * before a helper starts reading are lost.
	 */
	private PacketCollector presences;

	/** Logs the doctor in, and another doctor's client that answers friend requests by hand. */
	private void loginBeside(String account) throws Exception {
		login("13800000001");
		other = patient(account);
		// In manual mode the other client does not answer a subscribe request itself, so the test
		// decides when to send subscribed or refuse.
		other.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		presences = other.createPacketCollector(new PacketTypeFilter(Presence.class));
	}

	/** Opens the add-friend screen from the customer tab's menu. */
	private AddFriendActivity openAddFriend() throws Exception {
		main.findViewById(R.id.navbar_customer_management_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.account_show_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_friend_btn)
				.performClick();
		return Robolectric.buildActivity(AddFriendActivity.class, waitForNextActivity(main)).setup().get();
	}

	private static void waitVisible(final View view) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The other doctor's client: receives the request and accepts it (subscribed, then asks back). */
	private void acceptOnTheOtherSide() {
		Presence p;
		do {
			// Presences other than subscribe, such as availability updates, are read and skipped;
			// each read waits up to 10 seconds.
			p = (Presence) presences.nextResult(10000);
		} while (p.getType() != Presence.Type.subscribe);
		// The sender address carries a resource after '/', which is stripped before comparing it
		// with the doctor's bare JID.
		assertEquals(jid("doc1001"), p.getFrom().split("/")[0]);
		// Accepting the request makes the app's roster entry one-way; sending subscribe back asks
		// for the reverse direction, and both directions are needed before waitForFriend sees
		// ItemType.both.
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(jid("doc1001"));
		other.sendPacket(subscribed);
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(jid("doc1001"));
		other.sendPacket(subscribe);
	}

	/** Waits until the app's roster holds the account as a friend both ways. */
	private void waitForFriend(final String account) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RosterEntry e = main.getXMPPService().getSmack().getXMPPConnection().getRoster().getEntry(jid(account));
				// The entry may not exist yet, and a one-way entry reports to or from instead of
				// both, so the wait continues in either case.
				return e != null && e.getType() == RosterPacket.ItemType.both;
			}
		});
		// Besides the roster, the friend must be stored in the app's contact table with a group
		// name set.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(cn.sytalor.dc.db.ContactProvider.CONTENT_URI,
				new String[] { "group_name" }, "jid = ?", new String[] { jid(account) }, null);
		assertTrue(c.moveToFirst() && c.getString(0) != null);
		c.close();
	}

	@Test
	public void searchedAccountGetsTheRequestAndBecomesAFriendUnknownAccountIsNotFound() throws Exception {
		loginBeside("doc1002");
		final AddFriendActivity add = openAddFriend();

		((TextView) add.findViewById(R.id.phone)).setText("13799999999");
		add.findViewById(R.id.search).performClick();
		// The not-found answer arrives asynchronously as a toast, so the test waits for it rather
		// than checking right after the click.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.getString(R.string.toast_contact_not_found).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// For an unknown number the add button must stay hidden, so no request can be sent.
		assertEquals(View.GONE, add.findViewById(R.id.add).getVisibility());

		((TextView) add.findViewById(R.id.phone)).setText("13800000002");
		add.findViewById(R.id.search).performClick();
		waitVisible(add.findViewById(R.id.add));
		// A found number shows the matching account name, here the second doctor's account rather
		// than the phone number searched.
		assertEquals("doc1002", ((TextView) add.findViewById(R.id.info)).getText().toString());
		add.findViewById(R.id.add).performClick();
		// The screen closes as soon as the request is sent, before the other side has answered.
		assertTrue(add.isFinishing());
		acceptOnTheOtherSide();
		waitForFriend("doc1002");
	}

	/** Another doctor asks to be friends; the request opens as the message list opens it. */
	private AddFriendActivity request() throws Exception {
		Presence request = new Presence(Presence.Type.subscribe);
		request.setTo(jid("doc1001"));
		other.sendPacket(request);
		// The anonymous Callable cannot assign local variables, so the two columns are passed out
		// through this array.
		final String[] row = new String[2];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SystemMessageProvider.CONTENT_URI,
						new String[] { "tag_id", "message" }, "type = ?", new String[] { "-8888881" }, null);
				boolean found = c.moveToFirst();
				if (found) {
					row[0] = c.getString(0);
					row[1] = c.getString(1);
				}
				c.close();
				return found;
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class);
		intent.putExtra("tagId", row[0]);
		intent.putExtra("subscribe", row[1]);
		intent.putExtra("isRequestAdd", true);
		AddFriendActivity answer = Robolectric.buildActivity(AddFriendActivity.class, intent).setup().get();
		final TextView account = (TextView) answer.findViewById(R.id.info);
		// The screen fills in the requester's account asynchronously; waiting for it shows the
		// request was parsed from the extras.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "doc1003".equals(account.getText().toString());
			}
		});
		return answer;
	}

	/** Waits until the other client has received presences of all the given types. */
	private void receives(Presence.Type... types) {
		// Each received type is removed from the set, so order does not matter and repeats or
		// unrelated types are ignored; for example, [subscribed, subscribe] ends after both have
		// arrived in any order.
		Set<Presence.Type> missing = new HashSet<Presence.Type>(Arrays.asList(types));
		while (!missing.isEmpty()) {
			// Each read waits up to 10 seconds for the next presence.
			missing.remove(((Presence) presences.nextResult(10000)).getType());
		}
	}

	@Test
	public void requestFromAnotherAccountIsAccepted() throws Exception {
		loginBeside("doc1003");
		AddFriendActivity accept = request();
		accept.findViewById(R.id.accept).performClick();
		assertTrue(accept.isFinishing());

		// the requester hears the answer, and the doctor's own request back
		receives(Presence.Type.subscribed, Presence.Type.subscribe);
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(jid("doc1001"));
		other.sendPacket(subscribed);
		waitForFriend("doc1003");
	}

	@Test
	public void refusedRequesterHearsTheAnswer() throws Exception {
		loginBeside("doc1003");
		request().findViewById(R.id.reject).performClick();
		// Rejecting must reach the requester as an unsubscribed presence.
		receives(Presence.Type.unsubscribed);
	}

	@Test
	public void scannedDoctorCodeIsAdded() throws Exception {
		loginBeside("doc1002");
		AddFriendActivity add = openAddFriend();

		// the camera sees the other doctor's code as MyCodeActivity draws it
		CaptureActivity.frame = ImageUtil.createQRImage("sytalor:u:doc1002/n:李医生/p:13800000002", 360, 360);
		// The scan button starts the capture activity for a result; its intent and component are
		// checked before it is built.
		add.findViewById(R.id.open_scan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// Only create is run: the capture activity decodes the frame set above and sets its result
		// during creation.
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
		// The static frame is cleared right away so no later test reads this image.
		CaptureActivity.frame = null;
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The capture result is delivered to the add screen by hand, the way the system would
		// return it.
		shadowOf(add).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		// The phone field gets the account from the code's u: part, not the p: phone number, and
		// that account is then searched.
		assertEquals("doc1002", ((TextView) add.findViewById(R.id.phone)).getText().toString());
		waitVisible(add.findViewById(R.id.add));
		add.findViewById(R.id.add).performClick();
		acceptOnTheOtherSide();
		waitForFriend("doc1002");
	}
}
