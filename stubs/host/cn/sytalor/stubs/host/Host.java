/*
 * The parts of the Android device that Robolectric (the host here) leaves out: a bindService call on
 * the app's own XMPPService hands the caller that service's binder, as the system does, the
 * device's notification sound can be loaded by a MediaPlayer, and the media provider that the
 * camera's output goes through is there (MediaStoreProvider). The app's own providers are created
 * on the main thread at the start, as the system does (Robolectric would create them at their first
 * use, on whatever thread that is).
 */
package cn.sytalor.stubs.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;

import cn.sytalor.dc.service.XMPPService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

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
}
