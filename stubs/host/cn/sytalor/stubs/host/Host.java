/*
 * The parts of the Android device that Robolectric (the host here) leaves out: a bindService call on
 * the app's own XMPPService hands the caller that service's binder, as the system does, the
 * device's notification sound can be loaded by a MediaPlayer, and the media provider that the
 * camera's output goes through is there (MediaStoreProvider). The app's own providers are created
 * on the main thread at the start, as the system does (Robolectric would create them at their first
 * use, on whatever thread that is). The microphone is record(): what a recording MediaRecorder takes
 * down lands in the output file the app gave it, as a device's recorder writes it (Robolectric's
 * recorder writes nothing). The device's clock shows the date from the start (Robolectric's paused
 * clock starts in 1970; the looper waits move it on from there), and the activity manager lists the
 * running task in front (RunningTasks).
 */
package cn.sytalor.stubs.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;

import cn.sytalor.dc.service.XMPPService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	@SuppressWarnings("unchecked")
	public static void attach(Application app) throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		app.registerActivityLifecycleCallbacks(new RunningTasks(app));
		for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PROVIDERS).providers) {
			Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(p.name), p.authority);
		}
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent intent = new Intent(app, XMPPService.class);
		XMPPService service = Robolectric.buildService(XMPPService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, XMPPService.class), service.onBind(intent));
	}

	/**
	 * The running task in front, which the activity manager lists first: the app's task with its
	 * screen on top from the time a screen of the app starts, the home screen's once that screen is
	 * paused with none of the app's coming up (the home key).
	 */
	private static class RunningTasks implements Application.ActivityLifecycleCallbacks {
		private static final ComponentName HOME = new ComponentName("com.android.launcher3",
				"com.android.launcher3.Launcher");
		private final ActivityManager manager;
		private Activity top;

		RunningTasks(Application app) {
			manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
			front(null);
		}

		private void front(Activity activity) {
			top = activity;
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = activity == null ? HOME : activity.getComponentName();
			shadowOf(manager).setTasks(Collections.singletonList(task));
		}

		@Override
		public void onActivityStarted(Activity activity) {
			front(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			front(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (activity == top) {
				front(null);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/**
	 * The device's alarm clock: sends the alarms that are due (Robolectric keeps them but never fires
	 * them). Wall-clock alarms are due by System.currentTimeMillis, the others by the elapsed time.
	 */
	public static void fireDueAlarms(Application app) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
			long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
			if (alarm.getTriggerAtMs() <= now) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/** The microphone: the sound a recording recorder took down is written to its output file. */
	public static void record(MediaRecorder recorder, byte[] sound) throws IOException {
		ShadowMediaRecorder shadow = shadowOf(recorder);
		if (shadow.getState() != ShadowMediaRecorder.STATE_RECORDING) {
			throw new IllegalStateException("the recorder is not recording");
		}
		Files.write(new File(shadow.getOutputPath()).toPath(), sound);
	}
}
