/*
 * The parts of the Android device that Robolectric (the host here) leaves out: a bindService call on
 * the app's own XMPPService hands the caller that service's binder, as the system does, the
 * device's notification sound can be loaded by a MediaPlayer, and the media provider that the
 * camera's output goes through is there (MediaStoreProvider). The app's own providers are created
 * on the main thread at the start, as the system does (Robolectric would create them at their first
 * use, on whatever thread that is). The microphone is record(): what a recording MediaRecorder takes
 * down lands in the output file the app gave it, as a device's recorder writes it (Robolectric's
 * recorder writes nothing).
 */
package cn.sytalor.stubs.host;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaRecorder;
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

import static org.robolectric.Shadows.shadowOf;

public class Host {

	@SuppressWarnings("unchecked")
	public static void attach(Application app) throws Exception {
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

	/** The microphone: the sound a recording recorder took down is written to its output file. */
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

	public static void record(MediaRecorder recorder, byte[] sound) throws IOException {
		ShadowMediaRecorder shadow = shadowOf(recorder);
		if (shadow.getState() != ShadowMediaRecorder.STATE_RECORDING) {
			throw new IllegalStateException("the recorder is not recording");
		}
		Files.write(new File(shadow.getOutputPath()).toPath(), sound);
	}
}
