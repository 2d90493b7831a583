/*
 * Drives the doctor authentication form end to end against the test server: a seed doctor who has
 * not applied logs in, the form is filled and submitted, and the next login is checked. The test
 * waits for the job types and the file server address that arrive after login, because the form
 * reads both. It then plays the parts of the activities the form starts: the sex and job type
 * dialogs, the area picker, the camera and the gallery. Each of these is answered through the
 * Robolectric shadow, so the steps must run in the order the form starts them. Submitting has to
 * open the waiting screen, and logging in again has to lead there too.
 */
package cn.sytalor.dc.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.serviceManagement.ChooseAreaActivity;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.AddressItem;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** In the start's graphics mode, where photos are decoded from their files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorAuthenticationActivityTest extends PlatformTestBase {

	/** Logs in with the seed doctor who has not applied yet and returns the screen the router opens. */
	private Intent logIn() throws Exception {
		// A new login screen is built on every call, so the second login at the end of the test is
		// routed by the server's current state of the application.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000005");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		// The intent is the screen the router starts once the server has answered; it is checked,
		// not launched.
		return waitForNextActivity(login);
	}

	/**
	 * Sets the text of any EditText on the given screen.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the shown text of any TextView, such as the labels the dialogs fill in.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Takes the photo with the camera, which writes the picture to the output the app asked for. */
	private static void takePhoto(Activity activity, int uploadRow) throws Exception {
		// The upload row opens a chooser dialog, and its camera button starts the capture intent.
		activity.findViewById(uploadRow).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera_id).performClick();
		// The capture intent is only recorded, so the test writes the picture itself and reports
		// success.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT is the Uri at which the app expects the camera to store the picture.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 320 by 200 picture with an orange rectangle inset 20 px on each side: 280 = 320 − 2·20
		// and 160 = 200 − 2·20.
		BufferedImage photo = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = photo.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(20, 20, 280, 160);
		g.dispose();
		// closing the stream closes the descriptor (ParcelFileDescriptor.close needs java.io opened
		// to Robolectric on this JVM)
		ParcelFileDescriptor file = activity.getContentResolver().openFileDescriptor(output, "w");
		// The JPEG is written through the descriptor's FileDescriptor into the content the output
		// Uri points to.
		OutputStream out = new FileOutputStream(file.getFileDescriptor());
		ImageIO.write(photo, "jpg", out);
		out.close();
		// The result carries no data intent, so the form has to load the photo from the output Uri
		// it chose.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Picks a photo of the device's gallery, which hands back the photo's address. */
	private static void pickFromGallery(Activity activity, int uploadRow) throws Exception {
		// The base class adds the file to the media store and returns its content Uri, which
		// stands for the gallery's answer.
		Uri picked = addToGallery(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera/IMG_0002.jpg"));
		activity.findViewById(uploadRow).performClick();
		// The chooser's photo button starts ACTION_PICK instead of the camera.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_id).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Unlike the camera, the gallery result carries the picked Uri as the intent's data.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/**
	 * Builds an area entry with its code and its display name.
	 */
	private static AddressItem item(String code, String name) {
		AddressItem item = new AddressItem();
		item.setCode(code);
		item.setName(name);
		return item;
	}

	/**
	 * One upload row takes two photos and the other takes one from the camera and one from the
	 * gallery, so both ways of adding a picture reach the submission.
	 */
	@Test
	public void submittedAuthenticationUploadsThePhotosAndWaitsForReview() throws Exception {
		Intent next = logIn();
		assertEquals(DoctorAuthenticationActivity.class.getName(), next.getComponent().getClassName());
		// the job types and the file server's address arrive with the login
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both must hold: the job type list cached under "DoctorJobType" and a non-empty
				// "fileServerUrl", which the "" default reads as missing.
				return FileCache.getInstance().readObject("DoctorJobType") != null
						&& !SharedPreferenceUtil.getString("fileServerUrl", "").isEmpty();
			}
		});
		final DoctorAuthenticationActivity form = Robolectric
				.buildActivity(DoctorAuthenticationActivity.class, next).setup().get();

		// The name is entered first so that the refusal below comes from the ID number, which
		// differs from the accepted one only in its last character.
		type(form, R.id.edit_text_name_id, "刘洋");
		type(form, R.id.edit_text_idcard_num_id, "110108198811223021");
		form.findViewById(R.id.authentication_title_right_btn_id).performClick();
		// The ID toast appears while sex, job type and address are still empty.
		assertEquals("请输入合法的身份证号码！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_text_idcard_num_id, "110108198811223020");

		form.findViewById(R.id.layout_sex_id).performClick();
		// The sex dialog's woman button writes 女 into the form's label.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_woman_id).performClick();
		assertEquals("女", text(form, R.id.choose_doctor_sex_type_id));

		form.findViewById(R.id.layout_career_style_id).performClick();
		Dialog jobTypes = ShadowDialog.getLatestDialog();
		((WheelView) jobTypes.findViewById(R.id.year)).setCurrentItem(3);
		jobTypes.findViewById(R.id.choose_date_ok_id).performClick();
		assertEquals("西医", text(form, R.id.choose_doctor_type_name_id));

		form.findViewById(R.id.layout_address_id).performClick();
		// The address row starts ChooseAreaActivity; its result is sent back by hand with the code
		// 40 the form expects.
		Intent chooseArea = shadowOf(form).getNextStartedActivity();
		assertEquals(ChooseAreaActivity.class.getName(), chooseArea.getComponent().getClassName());
		AddressData area = new AddressData();
		area.setProvince(item("110000", "北京市"));
		area.setCity(item("110100", "北京市"));
		area.setArea(item("110101", "东城区"));
		// An empty town list is given, and the label below is built from the three other names
		// only.
		area.setTowns(new ArrayList<AddressItem>());
		shadowOf(form).receiveResult(chooseArea, 40, new Intent().putExtra("chooseArea", area));
		// Province, city and area names are joined without a separator: 北京市 + 北京市 + 东城区 gives
		// 北京市北京市东城区.
		assertEquals("北京市北京市东城区", text(form, R.id.address_name_id));
		type(form, R.id.address_info_text_id, "东华门大街1号");

		// Each helper takes the next started activity, so no other activity may be started between
		// a click and its helper's check.
		takePhoto(form, R.id.upload_id_card_layout_id);
		takePhoto(form, R.id.upload_id_card_layout_id);
		takePhoto(form, R.id.upload_job_card_layout_id);
		pickFromGallery(form, R.id.upload_job_card_layout_id);

		form.findViewById(R.id.authentication_title_right_btn_id).performClick();
		// Submitting uploads the photos and sends the form; the wait ends when the waiting screen
		// is started.
		next = waitForNextActivity(form);
		assertEquals(DoctorAuthenticationUnderwayActivity.class.getName(), next.getComponent().getClassName());
		// The success toast is checked after the navigation, so it belongs to this submission.
		assertEquals(form.getString(R.string.toast_submit_doctor_info_success_tip), ShadowToast.getTextOfLatestToast());

		// the server now has the application: logging in again shows it under review
		assertEquals(DoctorAuthenticationUnderwayActivity.class.getName(), logIn().getComponent().getClassName());
	}
}
