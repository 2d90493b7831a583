/*
 * Tests image and voice messages in a one-to-one chat between the logged-in doctor and a second
 * client acting as a patient. For both media types the app uploads the file, sends a message whose
 * body lists URLs separated by ';', and stores incoming media rows as a local path followed by the
 * received body. The image test runs the gallery picker, the preview browser and the picker's
 * result back into the chat. The voice test records through the press-to-talk button, then plays a
 * received clip and forwards it to another patient. The helpers read the chat table through its
 * content provider and build list rows from the chat's adapter, where direction 0 is incoming and
 * 1 outgoing.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.ChatAdapter;
import cn.sytalor.dc.photo.brower.BrowserPhotoActivity;
import cn.sytalor.dc.photo.chooser.ChooseImageActivity;
import cn.sytalor.stubs.host.Host;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Images and voice messages in a one-to-one chat with a patient (the test's second client). */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends ChatTestBase {

	@Test
	public void imageIsPickedPreviewedUploadedSentAndAReceivedOneOpens() throws Exception {
		// a photo in the device's gallery
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_0001.jpg");
		// The photo must exist in the gallery before the picker opens, since the picker lists it
		// after the camera tile.
		addToGallery(photo);

		login("13800000001");
		XMPPConnection patient = patient("pat2001");
		PacketCollector toPatient = patient.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat("张三");

		// the more button opens the panel with the picture button (no keyboard is up to hide first)
		chat.findViewById(R.id.chat_other_btn).performClick();
		// The media panel is shown directly by the more button; the picture button inside it is
		// clicked next.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_more_type_container).getVisibility());
		// picker: the photo after the camera tile; choose it, preview it, finish
		chat.findViewById(R.id.chat_pic_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// The chat starts the picker with request code 99, and the picker answers with result code
		// 88 below; the chat acts on that pair.
		assertEquals(99, pick.requestCode);
		final ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, pick.intent).setup().get();
		final GridView grid = (GridView) chooser.findViewById(R.id.choose_image_grid);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The grid holds the camera tile at position 0 and the photo at 1, so a count of 2
				// means the gallery scan is done.
				return grid.getAdapter().getCount() == 2;
			}
		});
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_chooseimg_img_check).performClick();
		chooser.findViewById(R.id.choose_image_filter_preview).performClick();
		Intent preview = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Arrays.asList("file://" + photo.getAbsolutePath()), preview.getStringArrayListExtra("urls"));
		BrowserPhotoActivity browser = Robolectric.buildActivity(BrowserPhotoActivity.class, preview).setup().get();
		assertEquals(1, ((ViewPager) browser.findViewById(R.id.browser_photo_pager)).getAdapter().getCount());
		chooser.findViewById(R.id.choose_image_title_complete).performClick();
		assertEquals(88, shadowOf(chooser).getResultCode());
		shadowOf(chat).receiveResult(pick.intent, 88, shadowOf(chooser).getResultIntent());

		// uploaded to the file server, its thumbnail and original URLs sent
		Message sent = (Message) toPatient.nextResult(20000);
		// Image messages carry the property type 2; the body holds two URLs split by ';'.
		assertEquals(2, sent.getProperty("type"));
		String[] urls = sent.getBody().split(";");
		assertEquals(2, urls.length);
		// The second URL returns the photo's exact bytes, so it points at the original file rather
		// than the thumbnail.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(urls[1]));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Direction 1 is the doctor's outgoing row; delivery_status turning "1" shows the
				// app recorded the send.
				return "1".equals(lastRow(1, "delivery_status"));
			}
		});

		// the patient sends it back: downloaded, stored as "localPath;body", opens in the browser
		Message back = new Message(jid("doc1001"), Message.Type.chat);
		// Sending the same body back makes the patient's message carry the uploaded URLs, which
		// the app must download.
		back.setBody(sent.getBody());
		back.setProperty("type", 2);
		patient.sendPacket(back);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastRow(0, "message") != null;
			}
		});
		// The limit 2 splits only at the first ';', because the stored row is localPath;body and
		// the body itself contains a ';'.
		String[] stored = lastRow(0, "message").split(";", 2);
		assertEquals(sent.getBody(), stored[1]);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(stored[0]).toPath()));
		shadowOf(chat).clearNextStartedActivities();
		// Tapping the received picture opens the browser with the original URL, the second URL of
		// the body.
		rowView(chat, 0).findViewById(R.id.pic_imageView).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(BrowserPhotoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Arrays.asList(urls[1]), open.getStringArrayListExtra("urls"));
	}

	@Test
	public void voiceIsRecordedUploadedSentAndAReceivedOnePlays() throws Exception {
		login("13800000001");
		XMPPConnection patient = patient("pat2001");
		PacketCollector toPatient = patient.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat("张三");

		// press to talk: the microphone fills the recorder's file, release sends
		chat.findViewById(R.id.chat_mode_btn).performClick();
		// The mode button swaps the text input for the press-to-talk button, which must be visible
		// before touches reach it.
		View talk = chat.findViewById(R.id.chat_send_voice_btn);
		assertEquals(View.VISIBLE, talk.getVisibility());
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN starts the recorder; Host.record then fills the recorder's file with these
		// bytes in place of microphone input.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		byte[] sound = "#!AMR\n<three seconds of speech>".getBytes("UTF-8");
		Host.record(chat.mRecorder, sound);
		// Releasing 3000 ms after the press stops and sends the recording; the recorder field is
		// cleared afterwards.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
		assertNull(chat.mRecorder);

		Message sent = (Message) toPatient.nextResult(20000);
		// Voice messages carry the property type 1; the body is the file's URL and a second field
		// after ';'.
		assertEquals(1, sent.getProperty("type"));
		String[] body = sent.getBody().split(";");
		assertEquals(2, body.length);
		assertTrue(body[0].endsWith(".amr"));
		assertArrayEquals(sound, fetch(body[0]));

		// the patient answers with a voice message: downloaded and played from the chat
		Message back = new Message(jid("doc1001"), Message.Type.chat);
		// The received voice body is the uploaded URL plus a length of 7.
		back.setBody(body[0] + ";7");
		back.setProperty("type", 1);
		patient.sendPacket(back);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastRow(0, "message") != null;
			}
		});
		// The stored incoming voice row is localPath;url;length, three fields split on every ';'.
		String[] stored = lastRow(0, "message").split(";");
		assertEquals(body[0], stored[1]);
		assertEquals("7", stored[2]);
		assertArrayEquals(sound, Files.readAllBytes(new File(stored[0]).toPath()));
		View row = rowView(chat, 0);
		row.findViewById(R.id.chat_content).performClick();
		final ChatAdapter adapter = (ChatAdapter) ((ListView) chat.findViewById(R.id.chat_message_listView)).getAdapter();
		// The adapter's player is read by reflection since it is private; a non-null, playing
		// player shows the tap started playback of the local file.
		MediaPlayer player = player(adapter);
		assertNotNull(player);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(stored[0]), shadowOf(player).getDataSource());
		assertTrue(((AnimationDrawable) ((ImageView) row.findViewById(R.id.voice_imageView)).getDrawable()).isRunning());
		// Once playback ends the adapter clears its player, and the wait relies on that.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return player(adapter) == null;
			}
		});

		// forwarded to 李梅 (ContactsActivity's pick, as ChatActivity takes it): the file with its length
		chat.setData(600, new Intent().putExtra("jid", jid("pat2002")).putExtra("name", "李梅").putExtra("type", "specials")
				.putExtra("share_type", "1").putExtra("data", lastRow(0, "message")));
		// setData with 600 and the picked contact makes the chat open a chat with that contact and
		// forward the stored row; this builds the activity it started.
		Robolectric.buildActivity(ChatActivity.class, waitForNextActivity(chat)).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(lastRow("pat2002", 1, "delivery_status"));
			}
		});
		// The forwarded message is stored as the local path and the length, without the URL from
		// the received row.
		assertEquals(stored[0] + ";7", lastRow("pat2002", 1, "message"));
	}

	/** A column of the newest chats row with pat2001 (or account) in that direction, null when there is none. */
	private static String lastRow(int direction, String column) {
		// Defaults to the patient pat2001 that both tests chat with.
		return lastRow("pat2001", direction, column);
	}

	/**
	 * Rows are sorted by _id descending, so the first one is the newest; an empty cursor gives
	 * null.
	 */
	private static String lastRow(String account, int direction, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(cn.sytalor.dc.db.ChatProvider.CONTENT_URI,
				new String[] { column }, "jid = ? AND direction = ?", new String[] { jid(account), String.valueOf(direction) },
				"_id DESC");
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/** The chat list's view of its last row in that direction, once the list shows one. */
	private static View rowView(ChatActivity chat, final int direction) throws Exception {
		// The row is searched from the end of the adapter backward, so the newest row of that
		// direction is taken; the search repeats until one shows up.
		final ListView list = (ListView) chat.findViewById(R.id.chat_message_listView);
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ChatAdapter adapter = (ChatAdapter) list.getAdapter();
				for (int i = adapter.getCount() - 1; i >= 0; i--) {
					Cursor c = (Cursor) adapter.getItem(i);
					if (c.getInt(c.getColumnIndexOrThrow("direction")) == direction) {
						row[0] = adapter.getView(i, null, list);
						return true;
					}
				}
				return false;
			}
		});
		return row[0];
	}

	/**
	 * The adapter's player field is private, so it is read through reflection each time it is
	 * needed.
	 */
	private static MediaPlayer player(ChatAdapter adapter) throws Exception {
		Field f = ChatAdapter.class.getDeclaredField("mPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(adapter);
	}

	/**
	 * Reads the whole response in 4096-byte chunks into memory; the stream is closed even when a
	 * read fails.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
