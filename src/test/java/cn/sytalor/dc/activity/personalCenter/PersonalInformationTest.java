/*
 * Edits the doctor's profile on the personal information screen and checks that the changes and a
 * new avatar survive a round trip to the server. After the screen's loads settle, the test changes
 * the nickname and picks gender, birthday and title in dialogs. It answers the camera and crop
 * requests with generated images, then saves. It then checks that the avatar URL points at the
 * file server and can be fetched. Finally it clears the local profile keys and reopens the screen,
 * which must show the stored values again.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInformationTest extends PersonalCenterTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each call taps the personal data row again and builds a new screen from the intent it
	 * started, so the second opening loads its data afresh.
	 */
	private static PersonalInformationActivity open(MainActivity main) throws Exception {
		main.findViewById(R.id.personal_data).performClick();
		return Robolectric.buildActivity(PersonalInformationActivity.class, waitForNextActivity(main)).setup().get();
	}

	private static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}

	/**
	 * Taps one row of the list inside the most recently shown dialog; the gender menu and the
	 * photo menu both use this list.
	 */
	private static void chooseInLatestDialog(int position) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.data_list);
		shadowOf(items).performItemClick(position);
	}

	@Test
	public void editedDetailsAndAvatarAreStoredAndShownAgain() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		final PersonalInformationActivity info = open(main);
		waitForText(info, R.id.doctor_nickname, "张医生");
		assertEquals("张明", text(info, R.id.doctor_name));
		waitForText(info, R.id.doctor_clinical_titles, "副主任医师");
		// the screen's own requests refill every field when they come back
		waitForQuiet();

		((EditText) info.findViewById(R.id.doctor_nickname)).setText("张大夫");
		info.findViewById(R.id.doctor_sex_layout).performClick();
		// Position 1 is the second gender entry, which the check below expects to read as female.
		chooseInLatestDialog(1);
		info.findViewById(R.id.doctor_birthday_layout).performClick();
		// The year wheel counts from 1900, and the month and day wheels count from zero. So month
		// item 3 and day item 4 appear as 04 and 05 in the birthday text.
		Dialog calendar = ShadowDialog.getLatestDialog();
		((WheelView) calendar.findViewById(R.id.year)).setCurrentItem(1981 - 1900);
		((WheelView) calendar.findViewById(R.id.month)).setCurrentItem(3);
		((WheelView) calendar.findViewById(R.id.day)).setCurrentItem(4);
		calendar.findViewById(R.id.choose_date_ok_id).performClick();
		info.findViewById(R.id.doctor_clinical_titles_layout).performClick();
		// Confirming the title dialog without turning it keeps its first entry, which the check
		// below expects.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_date_ok_id).performClick();
		assertEquals("女", text(info, R.id.doctor_sex));
		assertEquals("1981-04-05", text(info, R.id.doctor_birthday));
		assertEquals("主治医师", text(info, R.id.doctor_clinical_titles));

		// avatar: take a photo, then crop it
		info.findViewById(R.id.doctor_photo).performClick();
		// Position 0 of the photo menu starts the camera, as the action of the captured intent
		// shows.
		chooseInLatestDialog(0);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result below carries no intent, so the photo is supplied as camera.jpg in the
		// file cache before the result is delivered.
		BufferedImage photo = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		File cameraFile = FileCache.getInstance().getImageFile("camera.jpg");
		// Creates the cache folder, because ImageIO cannot open an output stream for a file whose
		// parent directory does not exist.
		cameraFile.getParentFile().mkdirs();
		ImageIO.write(photo, "jpg", cameraFile);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result hands the image back as a Bitmap under the data extra: here a 100 by 100
		// solid blue square.
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// Saving sends the profile and the cropped avatar; the wait ends when the screen finishes.
		info.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.isFinishing();
			}
		});
		String avatar = SharedPreferenceUtil.getString("USER_AVATAR_URL", "");
		// The assertion message shows the actual URL if the prefix check fails.
		assertTrue(avatar, avatar.startsWith(SharedPreferenceUtil.getString("fileServerUrl", "") + "/fms/files/"));
		// A 200 response shows that the uploaded avatar can really be fetched from the file
		// server, not only recorded locally.
		HttpURLConnection connection = (HttpURLConnection) new URL(avatar).openConnection();
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();

		// without the local copies the screen shows what the server stored
		for (String key : new String[] {"NICKNAME", "GENDER", "BIRTHDAY", "TITLE", "TITLE_TEXT"}) {
			SharedPreferenceUtil.putString(key, "");
		}
		PersonalInformationActivity again = open(main);
		waitForText(again, R.id.doctor_nickname, "张大夫");
		waitForText(again, R.id.doctor_clinical_titles, "主治医师");
		assertEquals("女", text(again, R.id.doctor_sex));
		assertEquals("1981-04-05", text(again, R.id.doctor_birthday));
		// The avatar key was not cleared, so this only checks that reopening the screen left it
		// unchanged.
		assertEquals(avatar, SharedPreferenceUtil.getString("USER_AVATAR_URL", ""));
	}
}
