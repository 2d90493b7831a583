/*
 * The program's start, with Robolectric as its host (a stand-in for the Android device): runs the
 * server replacement (stubs/server) on 127.0.0.1, points the app's HTTP setting at it, starts the
 * launcher activity of the manifest, prints the texts of the screen it shows and saves a PNG of it
 * under target/. With -Dstart.account and -Dstart.password it goes on as a person would: the guide's
 * last page, the login screen, the login, and shows the screen that follows; -Dstart.tab shows a tab
 * of the main screen and -Dstart.open presses a view of the screen (by its id's name) and shows the
 * screen it opens. Before it shows the last screen the app goes to the background and comes back.
 */
package cn.sytalor.stubs.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.stubs.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The screen started last. */
	private static ActivityController<? extends Activity> shown;

	@Test
	public void start() throws Exception {
		PlatformServer server = new PlatformServer();
		server.start(Integer.getInteger("start.port", 0));
		try {
			SharedPreferenceUtil.putString("HTTP_SERVER", PlatformServer.HOST);
			SharedPreferenceUtil.putString("HTTP_PORT", String.valueOf(server.getPort()));
			System.out.println("server replacement on " + PlatformServer.HOST + ":" + server.getPort());

			Application app = RuntimeEnvironment.getApplication();
			Host.attach(app);
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = start(launch);

			String account = System.getProperty("start.account");
			if (account != null) {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pages);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				shadowOf(Looper.getMainLooper()).idle();
				activity.findViewById(R.id.enter_main_btn).performClick();
				activity = start(shadowOf(activity).getNextStartedActivity());
				((EditText) activity.findViewById(R.id.edit_text_account_id)).setText(account);
				((EditText) activity.findViewById(R.id.edit_text_password_id))
						.setText(System.getProperty("start.password", ""));
				activity.findViewById(R.id.button_login_id).performClick();
				Intent next = next(activity);
				if (next != null) {
					show(activity);
					activity = start(next);
				}
			}
			String tab = System.getProperty("start.tab");
			if (tab != null && activity instanceof MainActivity) {
				show(activity);
				// the main screen's tab by its number (0 home ... 4 personal centre), as its button is pressed
				((MainActivity) activity).selectTab(Integer.parseInt(tab));
				for (int i = 0; i < 150; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
					Thread.sleep(20);
				}
			}
			String open = System.getProperty("start.open");
			if (open != null) {
				show(activity);
				// a view of the screen by its id's name, pressed as a person would
				activity.findViewById(activity.getResources().getIdentifier(open, "id", app.getPackageName()))
						.performClick();
				activity = start(next(activity));
			}
			// the home key, then back to the app, as a person leaves it and comes back
			shown.pause().stop();
			System.out.println("== in the background, then back");
			shown.restart().start().resume();
			idle();
			show(activity);
		} finally {
			server.stop();
		}
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		shown = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return shown.get();
	}

	private static void idle() throws Exception {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** The screen that the activity starts, within a minute, or null. */
	private static Intent next(Activity activity) throws Exception {
		Intent next = null;
		for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			next = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(20);
		}
		return next;
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen: " + activity.getClass().getName());
		printTexts(root);
		String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("toast: " + toast);
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
				text = text.toString().replaceAll(".", "*");
			}
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0) {
				System.out.println("  " + text);
			} else if (hint != null && hint.length() > 0) {
				System.out.println("  (" + hint + ")");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
