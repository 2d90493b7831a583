package cn.sytalor.dc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.activity.serviceManagement.AddGoodImageActivity;
import cn.sytalor.dc.manager.MyAllConfigsDataAndDoctorAuthInfo;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.stubs.host.Host;
import cn.sytalor.stubs.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the server replacement in-process on a free loopback port and points the app's HTTP
 * setting at it, as ServerConfigActivity would.
 */
public abstract class PlatformTestBase {

	protected PlatformServer server;

	@Before
	public void startServer() throws Exception {
		// singletons that would still hold an earlier test's application
		Field cache = FileCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
		Constructor<MyAllConfigsDataAndDoctorAuthInfo> configs = MyAllConfigsDataAndDoctorAuthInfo.class
				.getDeclaredConstructor();
		configs.setAccessible(true);
		MyAllConfigsDataAndDoctorAuthInfo.instance = configs.newInstance();
		server = new PlatformServer();
		server.start(0);
		SharedPreferenceUtil.putString("HTTP_SERVER", PlatformServer.HOST);
		SharedPreferenceUtil.putString("HTTP_PORT", String.valueOf(server.getPort()));
		Host.attach(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds (the HTTP replies arrive on other threads); its
	 * clock moves on with the time waited, so messages posted for a later time run too, and alarms
	 * that fall due go off.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 60);
	}

	/** As {@link #waitFor(Callable)}, for at most the given seconds. */
	protected static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Host.fireDueAlarms(RuntimeEnvironment.getApplication());
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** A view of the activity, once it has been made (a pager makes its pages later). */
	protected static <V extends View> V waitForView(final Activity activity, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(id) != null;
			}
		});
		@SuppressWarnings("unchecked")
		V v = (V) activity.findViewById(id);
		return v;
	}

	/** Lays the screen out at 480x800, as a phone shows it. */
	protected static void layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Whether a person sees the view: shown, and some of it within its window and its parents. */
	protected static boolean onScreen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** Logs in through the login screen and returns the intent of the screen that follows it. */
	protected static Intent login(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText(account);
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText(password);
		login.findViewById(R.id.button_login_id).performClick();
		return waitForNextActivity(login);
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent waitForNextActivity(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Writes a photo to the file and puts it in the device's gallery; returns its address there. */
	protected static Uri addToGallery(File photo) throws Exception {
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The opener has just started AddGoodImageActivity: picks the camera there, hands back a photo
	 * as the camera's result (the camera is the device) and taps upload. Returns the image screen,
	 * which closes once the file server has the photo.
	 */
	protected static AddGoodImageActivity uploadCameraPhoto(Activity opener) throws Exception {
		Intent pick = waitForNextActivity(opener);
		assertEquals(AddGoodImageActivity.class.getName(), pick.getComponent().getClassName());
		AddGoodImageActivity images = Robolectric.buildActivity(AddGoodImageActivity.class, pick).setup().get();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.data_list);
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(images).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shadowOf(images).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		images.findViewById(R.id.view_right_layout_text).performClick();
		return images;
	}
}
