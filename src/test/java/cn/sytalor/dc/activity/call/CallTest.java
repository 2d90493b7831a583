/*
 * Drives voice and video calls between the doctor's app and the patient's side, simulated by
 * broadcasts with HoriReceiver.ACTION_PEER. Each test logs in first. A call screen is taken from
 * the activity that the engine started and is built with Robolectric, and buttons are pressed by
 * performClick. The main looper is idled or advanced so that queued work runs. Results are read
 * from the screens' text, the AudioManager, toasts, and the newest call row for pat2001 in
 * ChatProvider. The @Before reset clears the engine's started mark so each test's login starts it
 * again.
 */
package cn.sytalor.dc.activity.call;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.activity.customerManagement.ChatTestBase;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ContactProvider;

import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.activity.call.CallinActivity;
import com.ralmenix.iit.activity.call.CalloutActivity;
import com.ralmenix.iit.activity.call.VideoCallActivity;
import com.ralmenix.iit.activity.call.VoiceCallActivity;
import com.ralmenix.iit.receiver.HoriReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls through the talkback engine's stand-in: the doctor calls from a one-to-one chat, the
 * patient's side (the stand-in's SIP_PEER broadcasts) calls in, answers or hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends ChatTestBase {

	/**
	 * Used for the content resolver queries, the peer broadcasts and the shadow's record of
	 * started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void talkbackNotYetStarted() {
		// the engine is started once per process at login; an earlier test's login leaves it marked
		HoriTalkbackApplication.reset();
	}

	/** Logs in and waits for the patient in the contacts, where the call records find the chat. */
	private void loginWithContacts() throws Exception {
		login("13800000001");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// waitFor keeps polling until exactly one contact row has the patient's jid, so no
				// rows or duplicate rows both keep it waiting.
				Cursor c = app.getContentResolver().query(ContactProvider.CONTENT_URI, null, "jid = ?",
						new String[] { jid("pat2001") }, null);
				boolean found = c.getCount() == 1;
				c.close();
				return found;
			}
		});
	}

	/** Opens the chat as ContactListFragment / GroupChatListFragment do. */
	private ChatActivity openChat(String jid, String alias, boolean group) {
		Intent open = new Intent(main, ChatActivity.class);
		open.setData(Uri.parse(jid));
		open.putExtra("alias", alias);
		if (group) {
			open.putExtra("fromGroupChat", true);
			open.putExtra("chatRoomName", "team1");
		}
		// These extras hold the string "null", not a missing value.
		open.putExtra("service_id", "null");
		open.putExtra("service_type", "null");
		return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
	}

	/** The call screen that the engine has just opened. */
	private <T extends Activity> T screen(Class<T> type) {
		// Idling runs the queued start first; getNextStartedActivity takes that intent off the
		// shadow's record, so each started call screen can be read only once.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The patient's side of the call. */
	private void peer(Intent event) {
		// setAction overwrites the intent's action, and idling lets the registered receiver handle
		// the event before the test goes on.
		app.sendBroadcast(event.setAction(HoriReceiver.ACTION_PEER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForText(final Activity screen, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view is looked up again on each poll, and the check passes only when its
				// whole text equals the expected string.
				return text.equals(((TextView) screen.findViewById(id)).getText().toString());
			}
		});
	}

	/**
	 * The talking screen's timer, told that its window is shown: Robolectric leaves windows hidden
	 * (no drawing), and a Chronometer ticks only in a shown window.
	 */
	private static TextView shownTimer(Activity screen, int id) {
		View timer = screen.findViewById(id);
		timer.dispatchWindowVisibilityChanged(View.VISIBLE);
		return (TextView) timer;
	}

	private static String lastMessage(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_message_listView);
		// With no convertView, getView inflates a new row for the last position, so the text comes
		// from the adapter's data and not from the list's laid-out rows.
		int last = list.getAdapter().getCount() - 1;
		View row = list.getAdapter().getView(last, null, list);
		return ((TextView) row.findViewById(R.id.chat_content)).getText().toString();
	}

	/** The call record of pat2001: {type, direction, message} of the newest one, null when none. */
	private String[] record() {
		// Only rows of type 4 or 5 are read; the tests below expect 4 for a voice call and 5 for a
		// video call. Sorting by _id DESC puts the newest row first.
		Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] { "type", "direction", "message" }, "jid = ? AND type IN (4, 5)",
				new String[] { jid("pat2001") }, "_id DESC");
		String[] r = c.moveToFirst() ? new String[] { c.getString(0), c.getString(1), c.getString(2) } : null;
		c.close();
		return r;
	}

	@Test
	public void voiceAndVideoCallsFromAChatShowThePeerAndCancellingLeavesARecord() throws Exception {
		loginWithContacts();
		final ChatActivity chat = openChat(jid("pat2001"), "张三", false);

		int[] buttons = { R.id.chat_realtime_voice, R.id.chat_realtime_video_btn };
		final String[] records = { "语音通话 未接通", "视频通话 未接通" };
		// Index 0 pairs the voice button with the voice record text, and index 1 pairs the video
		// button with the video record text.
		for (int i = 0; i < 2; i++) {
			chat.findViewById(buttons[i]).performClick();
			CalloutActivity callout = screen(CalloutActivity.class);
			waitForText(callout, R.id.voip_avatar_small_name, "老张");
			assertEquals("正在等待对方接收邀请..",
					((TextView) callout.findViewById(R.id.voip_avatar_small_tips)).getText().toString());
			// the record keeps only calls of a second or more (TalkbackReceiver)
			Thread.sleep(1100);
			callout.findViewById(R.id.voip_hangup_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(callout.isFinishing());
			final String expected = records[i];
			// The record reaches the chat asynchronously, so the test polls until the chat's last
			// message is this call's record text.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return expected.equals(lastMessage(chat));
				}
			});
		}
		// Only the newest record is read here, the one from the video call made in the second pass
		// of the loop.
		assertEquals("1", record()[1]); // outgoing
	}

	@Test
	public void aGroupChatSaysItHasNoCalls() throws Exception {
		login("13800000001");
		ChatActivity chat = openChat("team1@conference.cluster.openfire", "护理组", true);
		chat.findViewById(R.id.chat_realtime_voice).performClick();
		// Each press in a group chat shows a toast naming the call type it refuses.
		assertEquals("群聊不支持语音通话", ShadowToast.getTextOfLatestToast());
		chat.findViewById(R.id.chat_realtime_video_btn).performClick();
		assertEquals("群聊不支持视频通话", ShadowToast.getTextOfLatestToast());
		// Idling first means that a start queued by either press would be on record before the
		// check that none happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anAnsweredVoiceCallTalksWithTimerSpeakerAndMuteAndHangingUpRecordsItsLength() throws Exception {
		loginWithContacts();
		// The invite has no video extra, so it arrives as a voice call.
		peer(new Intent().putExtra("event", "invite").putExtra("number", "pat2001"));
		CallinActivity callin = screen(CallinActivity.class);
		waitForText(callin, R.id.voip_avatar_small_name, "老张");
		assertEquals(View.GONE, callin.findViewById(R.id.invite_accept_audio).getVisibility()); // voice call
		// With the audio-accept button gone for a voice call, the call is answered through the
		// video-accept button.
		callin.findViewById(R.id.invite_accept_video).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(callin.isFinishing());

		VoiceCallActivity voice = screen(VoiceCallActivity.class);
		waitForText(voice, R.id.voip_avatar_big_name, "老张");
		TextView timer = shownTimer(voice, R.id.voip_time_tv_center);
		// Advancing the looper clock by 65.5 s makes the timer tick 65 whole seconds, shown as
		// 01:05.
		shadowOf(Looper.getMainLooper()).idleFor(65500, TimeUnit.MILLISECONDS);
		assertEquals("通话时长：01:05", timer.getText().toString());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		View speaker = voice.findViewById(R.id.speaker_switch_checkbox);
		speaker.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isSpeakerphoneOn());
		// The checkbox shows its state by its background, checked here through the drawable
		// resource it was made from.
		assertEquals(R.drawable.voip_speaker_on, shadowOf(speaker.getBackground()).getCreatedFromResId());
		View mute = voice.findViewById(R.id.mute_switch_checkbox);
		mute.performClick();
		assertTrue(audio.isMicrophoneMute());
		assertEquals(R.drawable.voip_voiceoff_focus, shadowOf(mute.getBackground()).getCreatedFromResId());

		Thread.sleep(1100);
		voice.findViewById(R.id.voip_hangup_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(voice.isFinishing());
		String[] record = record();
		assertEquals("4", record[0]);
		assertEquals("0", record[1]); // incoming
		// The length must be a whole number of seconds with no leading zero, so a 0 s record fails
		// the match.
		assertTrue(record[2], record[2].matches("语音通话:[1-9]\\d*s"));
	}

	@Test
	public void anAnsweredVideoCallShowsTimerAndToolbarAndEndsWhenThePatientHangsUp() throws Exception {
		loginWithContacts();
		// With the video extra set, the invite is a video call and the separate audio-accept
		// button stays visible.
		peer(new Intent().putExtra("event", "invite").putExtra("number", "pat2001").putExtra("video", true));
		CallinActivity callin = screen(CallinActivity.class);
		assertEquals(View.VISIBLE, callin.findViewById(R.id.invite_accept_audio).getVisibility());
		callin.findViewById(R.id.invite_accept_video).performClick();

		VideoCallActivity video = screen(VideoCallActivity.class);
		TextView timer = shownTimer(video, R.id.voip_time_tv);
		shadowOf(Looper.getMainLooper()).idleFor(5500, TimeUnit.MILLISECONDS);
		// After 5.5 s of looper time the timer shows 00:05 whole seconds, past the point at which
		// the toolbar hides.
		assertEquals("00:05", timer.getText().toString());
		View hangUp = video.findViewById(R.id.voip_hangup_btn);
		assertEquals(View.GONE, hangUp.getVisibility()); // the toolbar hides after 4 s
		// A touch on the video surface brings back the hidden toolbar, both the hang-up and the
		// switch-to-audio buttons.
		video.findViewById(R.id.main_surfaceView).performClick();
		assertEquals(View.VISIBLE, hangUp.getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.voip_switchto_audio_btn).getVisibility());

		Thread.sleep(1100);
		// The peer's bye ends the call from the patient's side, and the screen finishes with a
		// toast.
		peer(new Intent().putExtra("event", "bye"));
		assertTrue(video.isFinishing());
		assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
		String[] record = record();
		assertEquals("5", record[0]);
		assertTrue(record[2], record[2].matches("视频通话:[1-9]\\d*s"));
	}
}
