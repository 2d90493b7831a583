/*
 * The parts of the Android device that Robolectric (the host here) leaves out: a bindService call on
 * the app's own XMPPService hands the caller that service's binder, as the system does, the
 * device's notification sound can be loaded by a MediaPlayer, and the media provider that the
 * camera's output goes through is there (MediaStoreProvider).
 */
package cn.sytalor.stubs.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;

import cn.sytalor.dc.service.XMPPService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	public static void attach(Application app) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent intent = new Intent(app, XMPPService.class);
		XMPPService service = Robolectric.buildService(XMPPService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, XMPPService.class), service.onBind(intent));
	}
}
